/*
 * Fetches a results page on a background thread, turns each table under the element with id
 * "results" into one list row (name, position and schedule texts), and opens secondclass for a
 * tapped row. onCreate reads the "ts" and "href" extras, builds the adapter over an empty list,
 * shows a progress dialog and starts the worker. The worker fills list and three parallel string
 * lists, then posts a message whose handler binds the adapter and closes the dialog. Row positions
 * index the parallel lists, so all four must be appended together and in the same order.
 */
package com.valnorix.flyaboutbusgps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Shows the stops that a stop search finds, fetched from the page in "href"; tapping a row opens
 * secondclass for that stop.
 */
public class firstclass extends Activity {
	/**
	 * Tables found under the "results" element; written and read only by the worker thread.
	 */
	Elements elems;//存储table
	HashMap<String, Object> map = null;//存储table的textview内容的数组（名称，位置，班次）
	List<HashMap<String, Object>> list;// 存放多个条目的数组（名称，位置，班次）
	ListView listzt;//线路所有站台
	TextView txtts;
	ImageView imgfanhui;//图标返回
	private ProgressDialog dialog;//进度条
	Document doc = null;
	Handler handler;//实现listview绑定
	SimpleAdapter adapter;
	Thread thread;
	String href;//接收上一个Activity传过来的参数(要抓取的网页地址)
	/**
	 * Parallel to list: entry i holds the link for ListView row i, which the item click forwards
	 * as "href".
	 */
	List<String> listhref;//存储table里面th的href地址
	String strts;//接收上一个Activity传过来的参数(txtts的值)
	List<String> listname;//存储站台名称
	List<String> listwz;
	
	/**
	 * Item ids 0, 1 and 2 added here are the cases matched in onOptionsItemSelected, so a new item
	 * needs a matching case there.
	 */
	@Override
	/**
	 * 用于应用打开菜单
	 */
	public boolean onCreateOptionsMenu(Menu menu) { 
		menu.add(0, 0, 0, "帮助").setIcon(R.drawable.help);
		menu.add(0, 1, 0, "关于").setIcon(R.drawable.about);
		menu.add(0, 2, 0, "退出\t").setIcon(R.drawable.close);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case 0:
			Toast.makeText(this, "点击站台或线路查看途经公交！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "该应用在完善中，希望大家提出宝贵建议！QQ：12345678", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//设置标题栏自定义布局
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstxml);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebtn);//加载自定义的标题栏布局
	
		
		//接收intent在上一个activity传递过来的值
		Bundle bun = this.getIntent().getExtras();
		// The starting activity must supply both extras; bun is used without a null check.
		strts = bun.getString("ts");
		href = bun.getString("href");
	
		
		txtts = findViewById(R.id.txtts);
		
		txtts.setText(strts);
		
		//实例化
		listhref = new ArrayList<String>();
		listname = new ArrayList<String>();
		listwz = new ArrayList<String>();
		list = new ArrayList<HashMap<String, Object>>();// 存放多个条目
		listzt = findViewById(R.id.listzt);//listview
		imgfanhui = findViewById(R.id.imgfanhui);//返回
		//给返回按钮实现监听器
		imgfanhui.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
				}
			});
		
		
		//数据在list中，适配器
		adapter = new SimpleAdapter(this, list, R.layout.firstfill,new String[] {
						"name", "weizhi", "banci" }, new int[] { R.id.txtzt,
						R.id.txtwz, R.id.txtbc });			
		
		//主UI线程
		handler = new Handler() {
			//处理接收到的消息
			public void handleMessage(Message msg) {
				// The adapter is bound only here, after the worker has finished appending, so the
				// ListView never reads list while it is being filled. The Handler was created on
				// the UI thread, so this runs there.
				listzt.setAdapter(adapter);
				dialog.dismiss();//进度条消失
				super.handleMessage(msg);
			}
		};

		//子线程
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// Blocks for up to 9000 ms; on an IOException doc stays null and the check
					// below takes the empty path.
					doc = Jsoup.connect(href)
							.userAgent("Mozilla").timeout(9000).get();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 网页加载失败时关闭进度条
				if (doc == null || doc.getElementById("results") == null) {
					// On failure, or on a page without results, a message is still sent so the
					// progress dialog closes, and the list stays empty.
					handler.obtainMessage(0, "").sendToTarget();
					return;
				}
				// Each table inside the element with id "results" is one stop.
				elems = doc.getElementById("results").getElementsByTag("table");

				// n counts tables in step with the iterator, and elems.get(n) fetches the same
				// table by index.
				int n = 0;
				String strzt;//站台
				String strwz;//位置
				String strbc;//班次
				String strhref;
				// 提取table
				for (Iterator<Element> it = elems.listIterator(); it.hasNext(); n++) {
					// Only advances the iterator; the returned element is not used.
					it.next();
					map = new HashMap<String, Object>();
					// Each table needs a tbody with at least three rows: row 0 is the stop name,
					// row 1 its position and row 2 its schedule.
					Elements elem = elems.get(n)
							.getElementsByTag("tbody").get(0).getElementsByTag("tr");
					// 提取table中的tr-n中的th和td文本
					strzt = elem.get(0).text();
					strwz = elem.get(1).text();
					strbc = elem.get(2).text();
					// The first th's link is relative, so it is appended to the fixed site root.
					// If the th has no a element, attr yields an empty string and the link is just
					// the root.
					strhref = "http://m.sz-map.com/" + elem.get(0).getElementsByTag("th").get(0).getElementsByTag("a").attr("href");
					
					map.put("name", strzt);
					map.put("weizhi", strwz);
					map.put("banci", strbc);
					//将条目放入list中
					list.add(map);
					// Appended in the same step as list so that row i maps to index i here and in
					// listname and listwz.
					listhref.add(strhref);
					listname.add(strzt);
					listwz.add(strwz);
					
				}
				// One message per load, sent even when no table was found; the handler ignores its
				// contents.
				handler.obtainMessage(0, "").sendToTarget();
			}

		};
		// Indeterminate and cancelable, so the user can dismiss it with back before the load
		// finishes.
		dialog = ProgressDialog.show(this, "提示", "正在加载，请稍等...",true, true);//提示信息

		thread = new Thread(runnable);// 实例化子线程对象
		thread.start();//线程启动
	
		listzt.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				// position is valid as an index because the parallel lists are filled in the same
				// order as list.
				String posthref  = listhref.get(position);
				String zt = listname.get(position);
				String wz = listwz.get(position);
					
				Intent intent = new Intent(firstclass.this, secondclass.class);
				intent.putExtra("href",posthref);
				intent.putExtra("zt", zt);
				intent.putExtra("wz", wz);
				// Request code 0; the stop's link, name and position go to secondclass as "href",
				// "zt" and "wz".
				startActivityForResult(intent, 0);
				}
			});
		
	}	
}
