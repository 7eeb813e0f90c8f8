/*
 * Shows an about-us screen: onCreate starts a background thread that posts an aboutus action to
 * the API, and the reply comes back through a Handler as message 100. The Handler runs its
 * callback on the main thread, so CheckInfo can write the contact fields straight into the
 * TextViews. initData runs before the views are looked up, which works because the message is only
 * handled after onCreate returns.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import control.ParameterConnect;

import entity.AboutInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity {
	
	private static JSONObject item = null;
	private static JSONArray array = null;
	private List<AboutInfo> data = new ArrayList<AboutInfo>();
	private AboutInfo aboutInfo;

	private ImageView back;
	private TextView about_content, about_phone, about_weichat, about_qq, about_website;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		
		initData();
		
		back = (ImageView) findViewById(R.id.exit_about_us);
		about_content = (TextView) findViewById(R.id.about_content);
		about_phone = (TextView) findViewById(R.id.about_phone);
		about_weichat = (TextView) findViewById(R.id.about_weichat);
		about_qq = (TextView) findViewById(R.id.about_qq);
		about_website = (TextView) findViewById(R.id.about_website);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Network access must stay off the main thread, so the request runs on a new thread; no
	 * reference to that thread is kept.
	 */
	private void initData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Aboutus();
			}
		}).start();
	}
	
	private void Aboutus() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("action", "aboutus"));
		String url = "http://api.police-app.example/api.php";
		String info = ParameterConnect.parameterConnect(params, url);
		handler.sendMessage(handler.obtainMessage(100, info));
	}
	
	/**
	 * Created along with the activity on the main thread, so it is tied to the main looper and its
	 * callback may touch views.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String res = msg.obj == null ? null : msg.obj.toString();
			CheckInfo(res);
			return false;
		}
	});
	
	private void CheckInfo(String res) {
		// A null reply leaves the screen unchanged. Fields are filled only when error is the
		// string "1". A missing key throws, which leaves any fields set before it in place.
		if(res != null) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				String error = jsonObject.getString("error");
				if(error.equals("1")) {
					about_content.setText(jsonObject.getString("cdetail"));
					about_phone.setText(jsonObject.getString("hotline"));
					about_weichat.setText(jsonObject.getString("wechatID"));
					about_qq.setText(jsonObject.getString("QQ"));
					about_website.setText(jsonObject.getString("website"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
