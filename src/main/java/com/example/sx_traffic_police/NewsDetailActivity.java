/*
 * Displays one news article in a WebView with JavaScript, zoom and cache-first loading. The
 * article id comes from the newsID extra. A worker thread posts it with action=newsshow through
 * ParameterConnect and hands the raw reply as message 100 to the main-thread handler. When "error"
 * is "1", the reply's "newslink" path is appended to the server's base address and loaded. The
 * back key steps through the page's own history before it closes the screen.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity {
	private WebView news_detail_webview;
	private WebChromeClient  webchromeClient;
	private ImageView back;
	private String newsID;
	
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String getInfo_json = msg.obj == null ? null : msg.obj.toString();
			CheckgetInfo(getInfo_json);
			return false;
		}
	});
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		
		news_detail_webview = (WebView)findViewById(R.id.news_detail_webview);
		
		//支持js
		news_detail_webview.getSettings().setJavaScriptEnabled(true);
		//缩放
		news_detail_webview.getSettings().setBuiltInZoomControls(true);
		/**
		 * 缓存模式如下：
		 * LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
		 * LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
		 * LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
		 * LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
		 */
		news_detail_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		webchromeClient = new WebChromeClient();
		news_detail_webview.setWebChromeClient(webchromeClient);
		
		// newsID comes from the list screen's extra and is read later by the worker thread started
		// in InitData.
		newsID = getIntent().getStringExtra("newsID");
		
		back = (ImageView)findViewById(R.id.exit_news_detail);
		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
				
			}
		});
		InitData();
	}
	private void InitData() {
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a worker thread because the request blocks until the server replies.
				getNewsDetail();
			}
		}).start();;
		
	}
	
	/**获取新闻详情*/
	private void getNewsDetail() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("newsid", newsID));
		System.out.println(newsID+"\\\\\\\\\\\\\\\\");
		params.add(new BasicNameValuePair("action", "newsshow"));
		String getInfo_json = ParameterConnect.parameterConnect(params, "http://traffic.example/api.php");
		handler.sendMessage(handler.obtainMessage(100, getInfo_json));
		
		
	}
	
	
	public void CheckgetInfo(String getInfo_json) {
		if (getInfo_json != null ) {
			try {
				JSONObject jsonObject = new JSONObject(getInfo_json);
				// Any error value other than "1", or a null body, leaves the page blank.
				if (jsonObject.getString("error").equals("1")) {
					String news_link = jsonObject.getString("newslink");
					System.out.println(news_link+"---------------");
					// newslink is a path relative to the server root, appended to the fixed base
					// address.
					news_detail_webview.loadUrl("http://traffic.example/"+news_link);
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the page's own history and consumes the key.
		if (news_detail_webview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			news_detail_webview.goBack();
			return true;
	    } else{ 
	    	// 只有返回键才关闭页面
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		finish();
	    	}
	    	// Returning false lets the system handle the key as usual.
	    	return false;
	    }

	}
	
	
}
