/*
 * Lets the user send a text suggestion to the server. A click reads the trimmed text on the UI
 * thread, and a worker thread then posts it together with the stored user id. The raw reply comes
 * back through the Handler as message code 100, so parsing and toasts run on the main thread. The
 * user id is read once in onCreate from the "userID" preferences and is an empty string when
 * absent.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {
	
	private EditText feedback_edit;
	private Button   submit_btn;
	private ImageView back;
	private String  userID;
	private String  feedbackcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		SharedPreferences  userid_share = getSharedPreferences("userID", Context.MODE_PRIVATE);
		userID = userid_share.getString("userID", "");
		back = (ImageView)findViewById(R.id.exit_feetback);
		feedback_edit = (EditText)findViewById(R.id.feedback_content);
		submit_btn = (Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(submitListener);
		back.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {finish();}
		});
	}
	private OnClickListener submitListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The text is read here on the UI thread, before the worker starts, because views may
			// only be touched from the main thread. An empty trimmed string is still sent.
			feedbackcontent = feedback_edit.getText().toString().trim();
			new Thread(new Runnable() {
				@Override
				public void run() {
					feedbackInfo();
				}
			}).start();
		}
	};
	private void feedbackInfo(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid",userID));
		params.add(new BasicNameValuePair("suggestion", feedbackcontent));
		params.add(new BasicNameValuePair("action", "message"));
		String requestUrl = "http://traffic.example/api.php";
		String requestResult = ParameterConnect.parameterConnect(params,requestUrl);
		// The reply, which may be null, is handed to the main-thread handler. Its "what" value of
		// 100 is never checked by the receiver.
		handler.sendMessage(handler.obtainMessage(100, requestResult));
	}
	/**
	 * The handler is created during field initialisation on the main thread, so it binds to the
	 * main looper and its callback may safely call finish() and show toasts.
	 */
	Handler handler = new Handler(new Callback() {
		public boolean handleMessage(Message msg) {
			String info = msg.obj == null ? null : msg.obj.toString();
			CheckInfo(info);
			return false;
		}
	});
	/**
	 * Only an "error" value of "1" counts as success; it closes the screen and shows the success
	 * toast. Any other value does nothing, and a null reply is ignored. Malformed JSON or a
	 * missing "error" key throws and shows the failure toast.
	 */
	private void CheckInfo(String str) {
		if (str!=null) {
			try {
				JSONObject obj = new JSONObject(str);
				if (obj.getString("error").equals("1")) {
					finish();
					Toast.makeText(FeedBackActivity.this, "意见反馈成功", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FeedBackActivity.this, "意见反馈失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
