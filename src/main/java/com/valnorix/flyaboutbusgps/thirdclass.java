/*
 * Shows the stops of one bus line and where its buses are. The line page address comes in as the
 * "href" extra and the line name as "xl". A worker thread loads the page with jsoup. It reads a
 * header text and a first/last-time text, then turns the inner rows of the first table under
 * "results" into stops. Each stop has a name, an arrival text and an icon chosen from the length
 * of that text. A handler on the UI thread then shows everything and closes the progress dialog.
 * Tapping a stop runs the same station search that the start screen's station button builds, and
 * opens firstclass.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class thirdclass extends Activity {
	Handler handler;
	Elements elems;
	String href;
	HashMap<String,Object> map=null;
	Document doc=null;
	List<HashMap<String,Object>> list;
	SimpleAdapter adapter;
	ListView listbus;
	TextView txtbusrqsj,txtbusxl,txtbussfsmb;
	ImageView imgfanhui,imgshuaxin;
	/**
	 * xl is the line name shown in the header; posthref is rebuilt on each stop click.
	 */
	String xl,posthref;
	/**
	 * Holds the stop names in the same order as list, so a row position picks the matching name.
	 */
	List<String> listname;
	String strrqsj,strsfsmb,strhref,strname;

	/** 进度条 ***/
	private ProgressDialog dialog;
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
			Toast.makeText(thirdclass.this,"该页面查看公交车具体停站位置，点击站名可查看经过此站的所有公交车！",Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(thirdclass.this,"该应用在完善中，希望大家提出宝贵建议！QQ：123456789",Toast.LENGTH_SHORT).show();
			break;
		case 2:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The feature request has to come before setContentView, and the custom title layout is
    	// installed after it.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thirdxml);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebtn);
		Bundle bun=this.getIntent().getExtras();
		href=bun.getString("href");
		xl=bun.getString("xl");
		txtbusrqsj=findViewById(R.id.txtbusrqsj);
		txtbusxl=findViewById(R.id.txtbusxl);
		txtbussfsmb=findViewById(R.id.txtbussfsmb);
		imgfanhui=findViewById(R.id.imgfanhui);
		imgshuaxin=findViewById(R.id.imgshuaxin);
		imgfanhui.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				thirdclass.this.finish();
			}
		});
		imgshuaxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A refresh while a load still runs is ignored; that load fills the list.
				if (thread.isAlive()) return;
				// list and listname are index-aligned and must be cleared together before
				// reloading. The list view lets go of them until the handler sets the adapter again.
				listbus.setAdapter(null);
				listname.clear();
				list.clear();
				jiexi(href);
			}
		});
		listname=new  ArrayList<String>();
		list=new ArrayList<HashMap<String,Object>>();
		listbus=findViewById(R.id.listbus);
		// SimpleAdapter writes the two strings into text views and binds the Integer under "img"
		// to the ImageView as a drawable resource id.
		adapter=new SimpleAdapter(thirdclass.this,list,R.layout.thirdfill,
			new String[]{"name","jzsj","img"},
			new int[]{R.id.txtbuszt,R.id.txtbusjzsj,R.id.imgzz});
		jiexi(href);
		listbus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String strts="点击站台查看途经公交";
				// position indexes listname because it is appended together with list, in the same
				// order.
				String strss=listname.get(position);
			    try {
					// Same address form as the start screen's station search (st=0), built here
					// with the tapped stop's name encoded as the query.
					posthref="http://m.sz-map.com/search?kw="+URLEncoder.encode(strss,"UTF-8")+"&st=0&paging=y";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent intent=new Intent(thirdclass.this, firstclass.class);
				intent.putExtra("ts", strts);
				intent.putExtra("href", posthref);
				startActivityForResult(intent, 0);
			}
		});        
    }
 public void jiexi(final String url){
		handler = new Handler() {
			public void handleMessage(Message msg) {
				listbus.setAdapter(adapter);
				// The line name from the extras is shown only here, so it appears once the first
				// load has ended.
				txtbusxl.setText(xl);
				txtbussfsmb.setText(strsfsmb);
				txtbusrqsj.setText(strrqsj);
				dialog.dismiss();  
				super.handleMessage(msg);
			}  
		};
		Runnable runnable = new Runnable(){
			public void run() {
				try {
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
				// These two classes are looked up in the whole document, not only under "results";
				// get(0) expects each of them to occur at least once.
				strrqsj=doc.getElementsByClass("head_info").get(0).text();
				strsfsmb=doc.getElementsByClass("first_line_time").get(0).text();
				// Only the rows of the first table's first tbody are read.
				elems=doc.getElementById("results").getElementsByTag("table").get(0).getElementsByTag("tbody").get(0).getElementsByTag("tr");
				int N = elems.size();
				// Skips the first three rows and the last row. For N=10, rows 3 through 8 become 6
				// stops; when N is 4 or less, no stops are added.
				for (int i=3; i<N-1; i++){
	    			map=new HashMap<String,Object>();
					// The stop name is the text of the anchors in the first cell, and the arrival
					// text is the text of the spans in that same cell.
					String strzt=elems.get(i).getElementsByTag("td").get(0).getElementsByTag("a").text();
					String strjzsj=elems.get(i).getElementsByTag("td").get(0).getElementsByTag("span").text();
					// An arrival text shorter than 6 characters counts as empty: "" or "abc" gives
					// a blank time and the jzfill icon. Text of 6 or more characters is shown as
					// it is, with the busjz icon.
					if (strjzsj.length()<6){
						map.put("jzsj","");
						map.put("img",R.drawable.jzfill);  
					}else{
						map.put("jzsj",strjzsj);
						map.put("img",R.drawable.busjz);  
					} 
					map.put("name",strzt);
					list.add(map); 
					listname.add(strzt);
    			}

				// Sent after every row has been appended, so the handler attaches the adapter to
				// complete lists.
				handler.obtainMessage(0, "").sendToTarget();
			}
		};
		// The dialog is cancelable, so it can be closed by the user before the handler dismisses
		// it.
		dialog = ProgressDialog.show(thirdclass.this, "提示","正在加载，请稍等...", true, true); 
		thread = new Thread(runnable);  
		thread.start(); 
    }
}
