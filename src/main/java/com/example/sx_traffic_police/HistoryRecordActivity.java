/*
 * Loads the user's record list from the server and shows each entry's number, status name and date
 * in a list. onCreate shows a progress dialog and starts a worker thread that posts the uid with
 * action "recordlist". The reply returns through a main-thread Handler, where Checkhisinfo parses
 * it, fills the list on success and dismisses the dialog on every path.
 */
package com.example.sx_traffic_police;

import adapter.ChangeColorAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import control.ParameterConnect;

import entity.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordActivity extends Activity {
	private ImageView back;
	private ListView mListView;
	private ChangeColorAdapter mAdapter;
    private ProgressDialog dialog;
    private String userID;
    private List<ReviewInfo> data = new ArrayList<ReviewInfo>();
    /**
     * These fields are static, so all instances of this screen write the same two fields; they are
     * only read inside RecordList.
     */
    private static JSONObject item = null;
    private static JSONArray array = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_record);
		back = (ImageView)findViewById(R.id.exit_history_record);
		mListView = (ListView)findViewById(R.id.history_list);
		SharedPreferences  userid_share = getSharedPreferences("userID", Context.MODE_PRIVATE);
		userID = userid_share.getString("userID", "");
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在加载中，请稍后.....");
		initData();
		back.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {finish();}
		});
	}
	private void initData(){
        // The dialog is shown before the worker starts and is dismissed only in Checkhisinfo, so
        // it stays up for the whole request.
        dialog.show();
        new Thread(new Runnable() {
			@Override
			public void run() {
				getHistoryData();
			}
		}).start();
	}
	private void getHistoryData(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid",userID));
		params.add(new BasicNameValuePair("action","recordlist"));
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
			Checkhisinfo(requestResult);
			return false;
		}
	});
	private void Checkhisinfo(String str) {
		if (str!=null) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(str);
				// An "error" value of "1" means success. getString returns the nested "recordList"
				// value as JSON text, which RecordList parses again as an array.
				if (obj.getString("error").equals("1")) {
					String recordList = obj.getString("recordList");
					RecordList(recordList);
				} else {
					Toast.makeText(HistoryRecordActivity.this, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(HistoryRecordActivity.this, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(HistoryRecordActivity.this, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		// The dialog is dismissed after every outcome: a null reply, an error value, bad JSON or
		// success.
		dialog.dismiss();
	}
	/**
	 * Entries are appended to data in reply order, using the keys "accNum", "accStatusName" and
	 * "dealDate".
	 */
	private void RecordList(String str){
		try {
			array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				item = array.getJSONObject(i);
				ReviewInfo history = new ReviewInfo();
				history.setReview_number(item.getString("accNum"));
				history.setReview_state(item.getString("accStatusName"));
				history.setReview_submit_date(item.getString("dealDate"));
				data.add(history);
				// A fresh adapter is set after each entry, so the final one covers all parsed
				// entries. An empty array sets no adapter, which leaves the list blank without a
				// toast.
				mListView.setAdapter(new ChangeColorAdapter(HistoryRecordActivity.this, data));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
