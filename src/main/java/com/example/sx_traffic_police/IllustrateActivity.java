/*
 * Shows the instructions page in a WebView. onCreate turns on JavaScript and zoom controls and
 * sets cache-first loading, then a worker thread asks the server for the page with action
 * "explain". The reply returns through a main-thread Handler. On success, the relative path from
 * "instrutionURL" is appended to the server root and loaded. The back key first walks the WebView
 * history and closes the screen only when no earlier page is left.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class IllustrateActivity extends Activity {
	private ImageView exit_illustrate;
	private WebView instructions_web;
	private WebChromeClient webchromeClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illustrate);
		instructions_web = (WebView)findViewById(R.id.instructions_web);
		exit_illustrate = (ImageView)findViewById(R.id.exit_illustrate);
		exit_illustrate.setOnClickListener(exitListener);
		instructions_web.getSettings().setJavaScriptEnabled(true);
		instructions_web.getSettings().setBuiltInZoomControls(true);
		// A cached copy is used even if it has expired; the network is used only when nothing is
		// cached.
		instructions_web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webchromeClient = new WebChromeClient();
		instructions_web.setWebChromeClient(webchromeClient);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getInstructions();
			}
		}).start();
	}
	private void getInstructions(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("action","explain"));
		String requestUrl="http://traffic.example/api.php";
		String requestResult = ParameterConnect.parameterConnect(params,requestUrl);
		handler.sendMessage(handler.obtainMessage(100, requestResult));
	}
	Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String requestResult = null;
			if(msg.obj!=null){
				requestResult = msg.obj.toString();
			} 	
			CheckgetInfo(requestResult);
			return false;
		}
	});
	/**
	 * Every failure is silent: a null reply, an "error" value other than "1", or bad JSON leaves
	 * the web view blank with no message.
	 */
	private void CheckgetInfo(String str) {
		if (str!=null) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(str);
				if (obj.getString("error").equals("1")){
					String instrutionURL = obj.getString("instrutionURL");
					// The path is appended directly after the server root, which already ends in a
					// slash. For example, "help/a.html" loads the root followed by "help/a.html".
					instructions_web.loadUrl("http://traffic.example/" + instrutionURL );
				} 
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private OnClickListener exitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Returning true consumes the back key while the web view has history. Back without history
	 * calls finish() and returns false, and every other key also returns false without reaching
	 * the default handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (instructions_web.canGoBack() && (keyCode == KeyEvent.KEYCODE_BACK)) {
	    instructions_web.goBack();
	    return true;
	  }
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	    finish();
	  }
	  return false;
	}
}
