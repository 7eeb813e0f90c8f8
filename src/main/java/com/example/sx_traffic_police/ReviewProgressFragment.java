/*
 * Loads the user's review records and shows them as a clickable list. onCreateView reads the
 * stored user id, shows a progress dialog and starts a background thread that posts the list
 * request. The response returns through handler on the main thread, where CheckReviewList checks
 * the error code and dismisses the dialog, and initView turns the accList JSON array into
 * ReviewInfo rows. Tapping a row opens one of two detail screens, chosen by that row's review
 * state.
 */
package com.example.sx_traffic_police;

import adapter.ChangeColorAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class ReviewProgressFragment extends Fragment {
	
	private ListView mListView;
	private ChangeColorAdapter mAdapter;
	private List<ReviewInfo> data = new ArrayList<ReviewInfo>();
	private String userID; 
	private static JSONObject item=null;
	private static JSONArray array=null;
	private String shiguID;
	private ProgressDialog dialog;
	View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.review_progress, container, false);
		SharedPreferences sp = getActivity().getSharedPreferences("userID", Context.MODE_PRIVATE);  
		userID = sp.getString("userID", ""); 
		mListView = (ListView) view.findViewById(R.id.review_list);
		dialog = new ProgressDialog(this.getActivity());
		dialog.setMessage("正在加载中，请稍后.....");
		InitData();
		return view;
	}

	private void InitData() {
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				ReviewProgressFragment.this.getscheduledata();
			}
		}).start();
		
	}
	
	private void getscheduledata() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", userID));
		params.add(new BasicNameValuePair("action", "shenghelist"));
		String path = "http://api.service.example/api.php";
		String info = ParameterConnect.parameterConnect(params, path);
		// Code 100 carries the raw response, or null when there is none, which CheckReviewList
		// reports as a failed fetch.
		handler.sendMessage(handler.obtainMessage(100, info));

	}
	
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String res;
			if (msg.obj == null) {
				res = null;
			} else {
				res = msg.obj.toString();
			}
			// A result that arrives after the fragment has left its activity is dropped, because
			// the toasts and the adapter need a context.
			if (getActivity() == null) {
				return false;
			}
			CheckReviewList(res);
			return false;
		}
	});
	
	private void CheckReviewList(String response) {
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				String error = jsonObject.getString("error");
				System.out.println(error);
				// "1" means records were found; every other branch dismisses the dialog and shows
				// a toast instead.
				if (error.equals("1")) {
					dialog.dismiss();
					String accList = jsonObject.getString("accList");
					initView(accList);
				} else {
					dialog.dismiss();
					Toast.makeText(this.getActivity(), "没有历史记录", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(this.getActivity(), "获取失败，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			dialog.dismiss();
			Toast.makeText(this.getActivity(), "获取失败，请稍后再试", Toast.LENGTH_SHORT)
					.show();
		}

	}
	private void initView(String str) {
		try {
			array = new JSONArray(str);
			// Clearing first stops a reload from appending duplicate rows to the list the adapter
			// reads.
			data.clear();
			// Every entry must carry all seven keys. A missing key throws, the rest of the build
			// is skipped and no new adapter is set.
			for (int i = 0; i < array.length(); i++) {
				ReviewInfo info = new ReviewInfo();
				item = array.getJSONObject(i);
				info.setReview_number(item.getString("accNum"));    //查询中事故编号
				info.setReview_state(item.getString("accStatus"));
				info.setReview_submit_date(item.getString("submitDate"));
				info.setName(item.getString("cnname"));
				info.setPhonenumber(item.getString("mobile"));
				info.setCarnumber(item.getString("carnum"));
				info.setCartype(item.getString("cartype"));
				data.add(info);
			}
			mAdapter = new ChangeColorAdapter(this.getActivity(), data);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click reads data by position, so data must keep the same order as the
					// adapter rows.
					String state = data.get(position).getReview_state();
					// These two states open DutyDetailActivity with the flag "Review"; every other
					// state opens ReviewDetailActivity.
					if(state.equals("审核通过/责任未认定") || state.equals("待审核")){
						Intent intent = new Intent(ReviewProgressFragment.this.getActivity(),DutyDetailActivity.class);
						intent.putExtra("accNum", data.get(position).getReview_number());
						intent.putExtra("state", state);
						intent.putExtra("flag", "Review");
						startActivity(intent);
					}else{
						Intent intent = new Intent(ReviewProgressFragment.this.getActivity(),ReviewDetailActivity.class);
						intent.putExtra("accNum", data.get(position).getReview_number());
						intent.putExtra("state", state);
						startActivity(intent);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
