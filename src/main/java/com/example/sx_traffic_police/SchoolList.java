/*
 * Shows a progress dialog and fetches the driving school list on a worker thread. The reply
 * returns through handler to the main thread, where checkSchoolInfo parses it into DriveSchoolInfo
 * objects and sets the adapter. Tapping a row opens DriveSchoolInfoActivity with that school's
 * jxid, and the back button calls onBackPressed.
 */
package com.example.sx_traffic_police;

import adapter.SchoollvButtonAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import asynctask.ImageLoaderTools;

import control.ParameterConnect;

import entity.DriveSchoolInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾校列表，点击一行打开该驾校详情
 */
public class SchoolList extends Activity implements View.OnClickListener {
	private ProgressDialog loadingDialog;
	/**
	 * Filled only in checkSchoolInfo; the same list goes to the adapter, so a row position indexes
	 * straight into it.
	 */
	private List<DriveSchoolInfo> list = new ArrayList<DriveSchoolInfo>();
	private ListView lv;

	/**
	 * Made on the main thread, so the parsing and adapter setup run there.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			checkSchoolInfo(msg.obj == null ? null : msg.obj.toString());
			// Dismissed after every result, including null and parse failures.
			loadingDialog.dismiss();
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_list);
		lv = (ListView) findViewById(R.id.school_lv);
		findViewById(R.id.schoollist_back).setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SchoolList.this, DriveSchoolInfoActivity.class);
				// There are no rows to click until the adapter is set, so list is filled by then.
				intent.putExtra("jxid", list.get(position).getJxid());
				startActivity(intent);
			}
		});
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在加载驾校列表...");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("action", "driving"));
				String str = ParameterConnect.parameterConnect(params, "http://traffic.example/api.php");
				handler.sendMessage(handler.obtainMessage(100, str));
			}
		}).start();
	}

	private void checkSchoolInfo(String str) {
		if (str == null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.getString("error").equals("1")) {
				// ilist is read with getString and parsed again, which accepts the list either as
				// a nested array or as a string holding one.
				JSONArray array = new JSONArray(jsonObject.getString("ilist"));
				for (int i = 0; i < array.length(); i++) {
					// All five keys must be present; a missing key throws, stops the loop and
					// leaves the adapter unset.
					JSONObject item = array.getJSONObject(i);
					DriveSchoolInfo info = new DriveSchoolInfo();
					info.setJxid(item.getString("jxid"));
					info.setJxName(item.getString("jxName"));
					info.setJxTel(item.getString("jxTel"));
					info.setJxLocation(item.getString("jxLocation"));
					info.setJxPicture(item.getString("jxPicture"));
					list.add(info);
				}
				// Ids are given in the order icon, name, address, phone, call button.
				lv.setAdapter(new SchoollvButtonAdapter(this, new ImageLoaderTools(this), list, R.layout.school_list_item,
						new int[]{R.id.school_item_icon, R.id.school_item_name, R.id.school_item_address,
						R.id.school_item_phone, R.id.school_item_call}));
			} else {
				Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back view uses this listener.
		onBackPressed();
	}
}
