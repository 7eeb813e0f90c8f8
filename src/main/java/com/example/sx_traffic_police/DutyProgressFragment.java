/*
 * Lists the accident reports of the user stored under "userID". onCreateView starts an api.php
 * "orderlist" request on a worker thread behind a progress dialog, and the main-thread Handler
 * parses the reply. Each row then opens DutyDetailActivity for its accident. CheckDutyList
 * dismisses the dialog in each of its branches, failures included.
 */
package com.example.sx_traffic_police;

import adapter.ChangeColorAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class DutyProgressFragment extends Fragment{
		
	private ProgressDialog dialog;
	private ChangeColorAdapter mAdapter;
	/**
	 * Backing list for the rows; it is cleared and refilled on each parse and read again when a
	 * row is clicked.
	 */
	private List<ReviewInfo> data = new ArrayList<ReviewInfo>();
	private ListView mListView;
	private String userID;
	private static JSONArray array = null;
	private static JSONObject item = null;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.duty_progress,container,false);
		// An empty string when no id is stored.
		userID = getActivity().getSharedPreferences("userID", Context.MODE_PRIVATE).getString("userID", "");
		
		mListView = (ListView) view.findViewById(R.id.dury_list);
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在加载中，请稍后.....");
		initData();
		
		return view;
	}

	private void initData() {
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getDutyListData();
			}
		}).start();
	}

	private void getDutyListData() {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("uid", userID));
		pairs.add(new BasicNameValuePair("action", "orderlist"));
		String info= ParameterConnect.parameterConnect(pairs, "http://traffic.example/api.php");
		// Posts the reply as message 100 so that parsing and view updates happen on the main
		// thread.
		handler.sendMessage(handler.obtainMessage(100, info)); 
	}
	
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String res;
			if (msg.obj == null) {
				res = null;
			}else {
				res = msg.obj.toString();
			}
			// The reply can arrive after the fragment has left its activity; parsing needs
			// getActivity() for the toasts and the adapter, so it is skipped then.
			if (getActivity() == null) {
				return false;
			}
			CheckDutyList(res);
			return false;
		}
	});
	
	
	/**
	 * Success is the string "1" under "error", with the list under "accList". Any other code shows
	 * a toast, and a null or malformed reply shows the retry toast.
	 */
	private void CheckDutyList(String response) {
		if (response != null) {
			JSONObject jsonObject;
			
			try {
				jsonObject = new JSONObject(response);
				String error = jsonObject.getString("error");
				System.out.println(error);
				if (error.equals("1")) {
					dialog.dismiss();
					String accList = jsonObject.getString("accList");
					
					initView(accList);
				}else {
					dialog.dismiss();
					Toast.makeText(getActivity(), "没有", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(getActivity(), "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}else {
			dialog.dismiss();
			Toast.makeText(getActivity(), "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Builds one ReviewInfo per accList entry from its accNum, accStatus, submitDate, cnname,
	 * mobile, carnum and cartype keys. A missing key stops the loop at that entry, and rows added
	 * before it stay in data. An empty array sets no adapter.
	 */
	private void initView(String accList) {
		try {
			array = new JSONArray(accList);
			data.clear();
			for (int i = 0; i < array.length(); i++) {
				ReviewInfo info = new ReviewInfo();
				item = array.getJSONObject(i);
				
				info.setReview_number(item.getString("accNum"));//设置编号
    			info.setReview_state(item.getString("accStatus"));//设置状态
    			info.setReview_submit_date(item.getString("submitDate"));//设置提交日期
    			info.setName(item.getString("cnname"));//设置车辆提交预约人姓名
    			info.setPhonenumber(item.getString("mobile"));//设置车辆提交预约人电话
    			info.setCarnumber(item.getString("carnum"));//设置车牌号
    			info.setCartype(item.getString("cartype"));//设置车辆类型
				data.add(info);

    			mListView.setAdapter(new ChangeColorAdapter(getActivity(), data));
    			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	            @Override
    	            public void onItemClick(AdapterView<?> p, View v, int position,
    	                    long id) {

    	            	// Reads data at click time. DutyDetailActivity calls equals on the state
    	            	// passed here, so state must be present in each entry.
    	            	String state = data.get(position).getReview_state();
    	            	Intent intent = new Intent(DutyProgressFragment.this.getActivity(), DutyDetailActivity.class);
    					intent.putExtra("accNum", data.get(position).getReview_number());
    					intent.putExtra("state", state);
    	            	startActivity(intent);

    	            }

    	        });

    			

    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
