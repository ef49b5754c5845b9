/*
 * Start screen for bus queries, with two searches: by station and by line. A typed station name or
 * line name is URL-encoded into a search address. A station search is marked st=0 and opens
 * firstclass; a line search is marked st=1 and opens fourclass. Each launch passes a hint text as
 * "ts" and the address as "href". Two text views open the same screens with fixed, already-encoded
 * queries. The shared field strhref is written just before each line-search or button launch. Menu
 * item 2 and the back key both show a confirm dialog whose positive button kills the process.
 */
package com.valnorix.flyaboutbusgps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class mainclass extends Activity{
	Button btnzt,btnxl;
	EditText edtzd,edtxl;
	TextView txtsyf,txtsl;
	/**
	 * Written by the line text view and by both buttons right before their launches, so its value
	 * belongs to whichever handler ran last.
	 */
	String strhref;
	/**
	 * Item ids 0, 1 and 2 are the keys that onOptionsItemSelected switches on.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0,0,"帮助").setIcon(R.drawable.help);
		menu.add(0,1,0,"关于").setIcon(R.drawable.about);
		menu.add(0,2,0,"退出\t").setIcon(R.drawable.close);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			Toast.makeText(mainclass.this,"请根据需要，按照站台名称查询或按照线路名称查询！",Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(mainclass.this,"该应用在完善中，希望大家提出宝贵建议！QQ：123456789",Toast.LENGTH_SHORT).show();
			break;
		case 2:
			AlertDialog.Builder exitdialog=new AlertDialog.Builder(this);
			exitdialog.setMessage("是否退出")
				.setPositiveButton("退出",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						// Killing the process ends every activity of the app at once, not just
						// this screen.
						android.os.Process.killProcess(android.os.Process.myPid()); 
					}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){}
				});  
			AlertDialog ad=exitdialog.create();
			ad.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The network check only warns with a toast: the views below are still wired and every
        // search can still be started.
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
	    NetworkInfo info = cwjManager.getActiveNetworkInfo();  
	    if (info == null || !info.isAvailable()) {
	    	Toast.makeText(mainclass.this,"网络未打开，如果进行下面操作程序将会自动终止！",Toast.LENGTH_SHORT).show();
	    }
	    btnzt = findViewById(R.id.btnzt);
	    btnxl = findViewById(R.id.btnxl);
	    edtzd = findViewById(R.id.editzd);
	    edtxl = findViewById(R.id.editxl);
	    txtsyf = findViewById(R.id.txtsyf);
	    txtsl = findViewById(R.id.txtsl);
	    txtsyf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strts="点击站台查看途经公交";
				// The query is sent exactly as written here, with no further encoding; st=0
				// selects the same station search that btnzt builds.
				String posthref="http://m.sz-map.com/search?kw=%E4%B8%89%E5%85%83%E5%9D%8A&st=0&paging=y";
				Intent intent=new Intent(mainclass.this, firstclass.class);
				intent.putExtra("ts", strts);
				intent.putExtra("href", posthref);
				startActivityForResult(intent, 0);
			}
		});
	    txtsl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strts="点击线路查看线路走向";
				// This handler stores the fixed address in the shared field instead of a local,
				// unlike the station text view above.
				strhref="http://m.sz-map.com/search?kw=10%E8%B7%AF&st=1&paging=y";
				Intent intent=new Intent(mainclass.this, fourclass.class);
				intent.putExtra("ts", strts);
				intent.putExtra("href", strhref);
				startActivityForResult(intent, 0);
			}
		});
	    btnzt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strss=edtzd.getText().toString();
				String strts="点击站台查看途经公交";
				// Only an exactly empty string is rejected, so input of one space passes and is
				// encoded as "+".
				if (strss.equals("")){
					Toast.makeText(mainclass.this,"请输入站点信息再查询！",Toast.LENGTH_SHORT).show();
				}else{
			    try {
					// URLEncoder turns spaces into "+" and escapes other non-safe characters as
					// UTF-8 bytes, for example "A B" becomes "A+B". Java requires every platform
					// to support UTF-8, so the catch branch below is not reached.
					strhref="http://m.sz-map.com/search?kw="+URLEncoder.encode(strss,"UTF-8")+"&st=0&paging=y";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent intent=new Intent(mainclass.this, firstclass.class);
				intent.putExtra("ts", strts);
				intent.putExtra("href", strhref);
				// Request code 0 is used for every launch from this screen.
				startActivityForResult(intent, 0);
				}
			}
		});
	    btnxl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strss=edtxl.getText().toString();
				String strts="点击线路查看线路走向";
				if (strss.equals("")){
					Toast.makeText(mainclass.this,"请输入线路信息再查询！",Toast.LENGTH_SHORT).show();
				}else{
			    try {
					// Same encoding as the station button, but st=1 asks for a line search and the
					// result goes to fourclass.
					strhref="http://m.sz-map.com/search?kw="+URLEncoder.encode(strss,"UTF-8")+"&st=1&paging=y";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent intent=new Intent(mainclass.this, fourclass.class);
				intent.putExtra("ts", strts);
				intent.putExtra("href", strhref);
				startActivityForResult(intent, 0);
				}
			}
		});
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog consumes the back key, so the screen stays until the answer.
		if (keyCode== KeyEvent.KEYCODE_BACK){    
			AlertDialog.Builder exitdialog=new AlertDialog.Builder(this);
    		exitdialog.setMessage("是否退出")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						android.os.Process.killProcess(android.os.Process.myPid()); 
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
					}
				});  
			AlertDialog ad=exitdialog.create();
			ad.show();
			// Returning true marks the back key as handled; every other key falls through to the
			// default handling below.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
    
}
