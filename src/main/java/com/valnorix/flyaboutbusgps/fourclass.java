/*
 * Fetches a results page on a background thread, lists one bus line per table under the element
 * with id "results", and opens thirdclass for a tapped row. onCreate reads the "ts" and "href"
 * extras, prepares the adapter over an empty list, shows a progress dialog and starts the worker.
 * The worker fills list with four fields per table, plus the parallel listhref and listendxl, then
 * posts a message whose handler binds the adapter and dismisses the dialog. A row's position is
 * the index into both parallel lists.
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
 * Shows the lines that a line search finds, fetched from the page in "href"; tapping a row opens
 * thirdclass with that line's link and name.
 */
public class fourclass extends Activity {
	/**
	 * Tables found under the "results" element; written and read only by the worker thread.
	 */
	Elements elems;//存储table
	HashMap<String, Object> map = null;//存储table的textview内容的数组（线路，首末班，终点）
	List<HashMap<String, Object>> list;// 存放多个条目的数组（线路，首末班，终点）
	ListView listend;//线路列表
	TextView txtend;
	ImageView imgfanhui;//图标返回
	private ProgressDialog dialog;//进度条
	Document doc = null;
	Handler handler;//实现listview绑定
	SimpleAdapter adapter;
	Thread thread;
	String href;//接收上一个Activity传过来的参数(要抓取的网页地址)
	/**
	 * Parallel to list and listendxl: index i is the link for ListView row i.
	 */
	List<String> listhref;//存储table里面th的href地址
	String strts;//接收上一个Activity传过来的参数(txtend的值)
	List<String> listendxl;//存储th的文本(线路)
	
	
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
			Toast.makeText(this, "点击线路可查看具体路线及公交车所在位置！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "该应用在完善中，希望大家提出宝贵建议！QQ：12345678", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// Closes only this activity, returning to the one that started it.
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
		setContentView(R.layout.fourxml);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebtn);//加载自定义的标题栏布局

		
		//接收intent在上一个activity传递过来的值
		Bundle bun = this.getIntent().getExtras();
		// The starting activity must supply both extras; bun is used without a null check.
		strts = bun.getString("ts");
		href = bun.getString("href");
		
		
		txtend = findViewById(R.id.txtend);
		
		txtend.setText(strts);
		
		//实例化
		listhref = new ArrayList<String>();
		listendxl = new ArrayList<String>();
		list = new ArrayList<HashMap<String, Object>>();// 存放多个条目
		listend = findViewById(R.id.listend);//listview
		imgfanhui = findViewById(R.id.imgfanhui);//返回
		//给返回按钮实现监听器
		imgfanhui.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
				}
			});		
		
		//数据在list中，适配器
		adapter = new SimpleAdapter(this, list, R.layout.fourfill,new String[] {
						"xl", "sf", "smb", "zd" }, new int[] { R.id.txtxlend,
						R.id.txtsfend, R.id.txtsmbend, R.id.txtzdend });
		//主UI线程
		handler = new Handler() {
			//处理接收到的消息
			public void handleMessage(Message msg) {
				// The adapter is bound only after the worker has finished appending, so the
				// ListView never reads a list that is still growing. The Handler belongs to the UI
				// thread, so this runs there.
				listend.setAdapter(adapter);
				dialog.dismiss();//进度条消失
				super.handleMessage(msg);
			}
		};

		//子线程
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					// Blocks for up to 9000 ms; on an IOException doc stays null and the check
					// below sends the empty-result message.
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
				// Each table inside the element with id "results" is one line.
				elems = doc.getElementById("results").getElementsByTag("table");

				// n counts tables in step with the iterator, and elems.get(n) fetches the same
				// table by index.
				int n = 0;
				String strxlend;//线路
				String strendsf;//首末班车时间
				String strendsmb;
				String strzdend;//终点站
				String strhref;
				// 提取table
				for (Iterator<Element> i = elems.listIterator(); i.hasNext(); n++) {
					// Only advances the iterator; the returned element is not used.
					i.next();
					map = new HashMap<String, Object>();
									
					// Row 0's th text is the line name and row 1's td text is the terminal, so
					// each table needs a tbody with at least two rows.
					strxlend = elems.get(n).getElementsByTag("tbody").get(0)
							.getElementsByTag("tr").get(0).getElementsByTag("th").text();//线路
					strzdend = elems.get(n).getElementsByTag("tbody").get(0)
							.getElementsByTag("tr").get(1).getElementsByTag("td").text();//终点站
					// The relative link in the first th is appended to the fixed site root. A th
					// without an a element gives an empty attr, which leaves just the root.
					strhref = "http://m.sz-map.com/" + elems.get(n).getElementsByTag("tbody")
							.get(0).getElementsByTag("tr").get(0).getElementsByTag("th").get(0).getElementsByTag("a").attr("href");//超链接
					
					// The td cells of row 0. The first cell must hold at least two div elements,
					// whose texts are joined with nothing between them; for example, divs "a" and
					// "b" give "ab".
					Elements elend = elems.get(n).getElementsByTag("tbody")
							.get(0).getElementsByTag("tr").get(0).getElementsByTag("td");				
					// 提取table中的tbody中的tr中的td文本			
					
					strendsf = elend.get(0).getElementsByTag("div").get(0).text() + elend.get(0).getElementsByTag("div").get(1).text();//首末班车时间
					// Elements.text() joins the texts of every span in that first cell with
					// spaces, so spans "x" and "y" give "x y".
					strendsmb = elend.get(0).getElementsByTag("span").text();		//首末班车MB
					
					// The keys must match the adapter's from-array ("xl", "sf", "smb", "zd") so
					// that each value lands in its TextView.
					map.put("xl", strxlend);
					map.put("sf", strendsf);
					map.put("smb", strendsmb);
					map.put("zd", strzdend);

					//将条目放入list中
					list.add(map);
					// Appended in the same step as list so that row i maps to index i here and in
					// listendxl.
					listhref.add(strhref);
					listendxl.add(strxlend);
					
				}
				// Sent once per load, even when no table was found; the handler ignores the
				// message contents.
				handler.obtainMessage(0, "").sendToTarget();
			}

		};
		// Indeterminate and cancelable, so back can dismiss it before the load ends.
		dialog = ProgressDialog.show(this, "提示", "正在加载，请稍等...",true, true);//提示信息

		thread = new Thread(runnable);// 实例化子线程对象
		thread.start();//线程启动
	
		listend.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				// position is valid as an index because listhref and listendxl grow in step with
				// list.
				String posthref  = listhref.get(position);
				String postxl = listendxl.get(position);
					
				Intent intent = new Intent(fourclass.this, thirdclass.class);
				intent.putExtra("href",posthref);
				intent.putExtra("xl", postxl);
				// Request code 0; the line's link and name go to thirdclass as "href" and "xl".
				startActivityForResult(intent, 0);
				}
			});
		
	}	
}
