/*
 * Lists the bus lines that pass one station. The station page address arrives as the "href" extra
 * and is downloaded with jsoup on a worker thread. Each table inside the element with id "results"
 * becomes one row holding a line name and its position text, together with that line's link and
 * name. When the thread finishes it sends a message; the handler, running on the UI thread,
 * attaches the adapter, shows the time text and closes the progress dialog. The list view gets its
 * adapter only in that handler, so it never shows the lists while they are being filled. Tapping a
 * row opens thirdclass with that line's link and name.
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
import android.view.Window;
import android.widget.AdapterView;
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

public class secondclass extends Activity{
	Handler handler;
	Elements elems;
	String href;
	/**
	 * Replaced with a fresh HashMap for each parsed row, so rows already added to list are not
	 * changed.
	 */
	HashMap<String,Object> map=null;
	Document doc=null;
	List<HashMap<String,Object>> list;
	SimpleAdapter adapter;
	ListView listcj;
	TextView txtrqsj,txtzd,txtwy;
	/**
	 * strrqsj is written by the worker thread and read by the handler; strzd and strwy come from
	 * the extras.
	 */
	String strrqsj,strzd,strwy;
	ImageView imgfanhui,imgshuaxin;
	List<String> listhref;
	List<String> listxl;
	/** 进度条 ***/
	private ProgressDialog dialog;
	/**
	 * Holds the most recent loader; the refresh button checks isAlive on it to avoid starting a
	 * second load.
	 */
	Thread thread;   
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0,0,"帮助").setIcon(R.drawable.help);
		menu.add(0,1,0,"关于").setIcon(R.drawable.about);
		menu.add(0,2,0,"退出\t").setIcon(R.drawable.close);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Toast.makeText(secondclass.this,"点击线路可查看具体路线及公交车所在位置！",Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(secondclass.this,"该应用在完善中，希望大家提出宝贵建议！QQ：123456789",Toast.LENGTH_SHORT).show();
			break;
		case 2:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, and setFeatureInt can only
		// install the custom title after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondxml);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebtn);
		Bundle bun=this.getIntent().getExtras();
		// The caller is expected to supply the extras "href", "zt" and "wz"; "zt" is shown with a
		// label in front.
		href=bun.getString("href");
		strzd="站点："+bun.getString("zt");
		strwy=bun.getString("wz");
		imgfanhui=findViewById(R.id.imgfanhui);
		imgshuaxin=findViewById(R.id.imgshuaxin);
		imgfanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				secondclass.this.finish();
			}
		});
		imgshuaxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A refresh while a load still runs is ignored; that load fills the list.
				if (thread.isAlive()) return;
				// list, listhref and listxl are index-aligned. Clearing all three before reloading
				// keeps row i pointing at the same line in each. The list view lets go of them
				// until the handler sets the adapter again.
				listcj.setAdapter(null);
				listxl.clear();
				listhref.clear();
				list.clear();
				jiexi(href);
			}
		});
		txtrqsj=findViewById(R.id.txtrqsj);
		txtzd=findViewById(R.id.txtzd);
		txtwy=findViewById(R.id.txtwy);
		listhref=new  ArrayList<String>();
		listxl=new  ArrayList<String>();
		txtzd.setText(strzd);
		txtwy.setText(strwy);
		list=new ArrayList<HashMap<String,Object>>();
		listcj=findViewById(R.id.listcj);
		// The adapter keeps a reference to this same list object. Refresh clears and refills that
		// object, so the adapter never has to be rebuilt. The keys "name" and "weizhi" are written
		// into the two text views of each row.
		adapter=new SimpleAdapter(secondclass.this,list,R.layout.secondfill,
			new String[]{"name","weizhi"},
			new int[]{R.id.txtbuslx,R.id.txtbusxx});
		jiexi(href);
		listcj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes listhref and listxl because all three lists
				// are appended in the same order.
				String posthref=listhref.get(position);
				String postxl=listxl.get(position);
    			Intent intent=new Intent(secondclass.this, thirdclass.class);
    			intent.putExtra("href", posthref);
    			intent.putExtra("xl", postxl);
    			startActivityForResult(intent, 0);
			}
		});
	}
	
	 public void jiexi(final String url){
			// A Handler built with no Looper argument binds to the calling thread, which here is
			// the UI thread, so handleMessage may touch views. It runs on both success and
			// failure; after a failure the list is empty and the time text keeps its previous
			// value.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					listcj.setAdapter(adapter);
					txtrqsj.setText(strrqsj);
					dialog.dismiss();  
					super.handleMessage(msg);
				}  
			};
			Runnable runnable = new Runnable(){
				public void run() {
					try {
						// The wait is capped at 9000 ms. Any IOException, including a timeout,
						// leaves doc null, and the failure branch below then ends the load.
						doc=Jsoup.connect(url).userAgent("Mozilla").timeout(9000).get();
					} catch (IOException e) {
						e.printStackTrace();
						doc=null;
					}
					// 网页加载失败时关闭进度条
					if (doc==null||doc.getElementById("results")==null){
						handler.obtainMessage(0, "").sendToTarget();
						return;
					}
					elems=doc.getElementById("results").getElementsByTag("div");
					// Expects the first div under "results" to contain at least one element of
					// class "time"; get(0) has no fallback if it is missing.
					strrqsj="当前时间："+elems.get(0).getElementsByClass("time").get(0).text();
					Elements tables=doc.getElementById("results").getElementsByTag("table");
					int i=0;
					// The iterator only drives the loop count. i advances in step with it, so
					// tables.get(i++) is the table the iterator has just passed.
					for (Iterator<Element> iterator=tables.listIterator();iterator.hasNext();){
		    			iterator.next();
		    			map=new HashMap<String,Object>();
		    			// Only the first row of each table's first tbody is read: its th gives the
		    			// line name and link, and its td gives the position text.
		    			Elements rows=tables.get(i++).getElementsByTag("tbody").get(0).getElementsByTag("tr");
		    			String strxl=rows.get(0).getElementsByTag("th").get(0).text();
		    			String strxx=rows.get(0).getElementsByTag("td").get(0).text();
		    			// The anchor's href is treated as relative and joined to the site root. If
		    			// the th holds no anchor, attr returns "", which leaves just the root
		    			// address.
		    			String strhref="http://m.sz-map.com/"+rows.get(0).getElementsByTag("th").get(0).getElementsByTag("a").attr("href");
						map.put("name",strxl);
						map.put("weizhi",strxx);  
						list.add(map); 
						listhref.add(strhref);
						listxl.add(strxl);
	    			}
					// The message carries no data; its arrival alone tells the handler that the
					// shared fields and lists are ready.
					handler.obtainMessage(0, "").sendToTarget();
				}
			};
			// The dialog is indeterminate and cancelable, so the user can close it while the
			// thread keeps running; the handler still calls dismiss afterwards.
			dialog = ProgressDialog.show(secondclass.this, "提示","正在加载，请稍等...", true, true); 
			thread = new Thread(runnable);  
			thread.start(); 
	    }
}
