/*
 * Shows the details of one accident case and, when its review was rejected, lets the user resubmit
 * photos. initView reads the user id and the "state" and "accNum" extras, and it sets the
 * other-party and resubmit views by state. It then starts a background thread that posts the
 * request and passes the raw response to the main-thread handler. CheckReviewDetail fills the
 * driver, other-party and photo-feedback views from the response and keeps the accnum and picinfo
 * values that the resubmit button forwards to PhotoUploadActivity.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDetailActivity extends Activity implements
		android.view.View.OnClickListener {

	private String state;
	private String shiguID;
	private TextView Rmy_name, Rmy_mobile, Rmy_carplate, Rmy_cartype,
			Ruser_name, Ruser_mobile, Ruser_carplate, Ruser_cartype,
			other_name, other_mobile, other_carplate, other_cartype,
			photofeedback_info;
	private Button backphot_btn;
	private String userID;
	private ImageView back;
	private LinearLayout Ruser_layput,other_layout;
	private static JSONObject item = null;
	private String picinfo;
	private String photofeedback_text, accnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_detail);
		initView();
	}

	private void initView() {
		SharedPreferences sp = this.getSharedPreferences("userID",
				MODE_PRIVATE);
		userID = sp.getString("userID", "");
		Rmy_name = (TextView) findViewById(R.id.Rmy_name);
		Rmy_mobile = (TextView) findViewById(R.id.Rmy_mobile);
		Rmy_carplate = (TextView) findViewById(R.id.Rmy_carplate);
		Rmy_cartype = (TextView) findViewById(R.id.Rmy_cartype);

		Ruser_name = (TextView) findViewById(R.id.Ruser_name);
		Ruser_mobile = (TextView) findViewById(R.id.Ruser_mobile);
		Ruser_carplate = (TextView) findViewById(R.id.Ruser_carplate);
		Ruser_cartype = (TextView) findViewById(R.id.Ruser_cartype);
		
		
		Ruser_layput = (LinearLayout) findViewById(R.id.Ruser_layput);
		other_layout = (LinearLayout) findViewById(R.id.other_layout);
		// The second other-party block starts hidden and appears only when the response lists more
		// than one other party.
		other_layout.setVisibility(View.GONE);
		
		other_name = (TextView) findViewById(R.id.other_name);
		other_mobile = (TextView) findViewById(R.id.other_mobile);
		other_carplate = (TextView) findViewById(R.id.other_carplate);
		other_cartype = (TextView) findViewById(R.id.other_cartype);
		
		photofeedback_info = (TextView) findViewById(R.id.photofeedback_info);
		backphot_btn = (Button) findViewById(R.id.backphot_btn);
		back = (ImageView) findViewById(R.id.exit_review_detail);
		photofeedback_text = "有问题的照片";
		Intent intent = getIntent();
		state = intent.getStringExtra("state");
		shiguID = intent.getStringExtra("accNum");
		// The "state" extra must be present, because it is dereferenced here. Only these three
		// states start a load, and only the rejected state shows the other-party block and the
		// resubmit button. Any other state leaves the screen unfilled.
		if (state.equals("待审核")) {
			Ruser_layput.setVisibility(View.GONE);
			backphot_btn.setVisibility(View.GONE);
			InitData();
		} else if (state.equals("审核未通过")) {
			Ruser_layput.setVisibility(View.VISIBLE);
			backphot_btn.setVisibility(View.VISIBLE);
			InitData();
		}else if (state.equals("审核通过/责任未认定")) {
			Ruser_layput.setVisibility(View.GONE);
			backphot_btn.setVisibility(View.GONE);
			InitData();
		}
		back.setOnClickListener(this);
		backphot_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit_review_detail: {
			finish();
			break;
		}
		case R.id.backphot_btn: {
			// Forwards the picinfo and accnum from the last response, plus a flag naming this
			// screen; both are null until a successful response arrives.
			Intent intent = new Intent(this, PhotoUploadActivity.class);
			intent.putExtra("picinfo", picinfo);
			intent.putExtra("flag", "ReviewDetailActivity");
			intent.putExtra("accNum", accnum);
			startActivity(intent);
			break;
		}
		default: {
			break;
		}
		}

	}

	private void InitData() {
		new Thread(new Runnable() {
			public void run() {
				ReviewDetailActivity.this.getDetailData();
			}
		}).start();

	}

	private void getDetailData() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", userID));
		params.add(new BasicNameValuePair("accNum", shiguID));
		params.add(new BasicNameValuePair("action", "accnum"));
		String path = "http://api.service.example/api.php";
		String info = ParameterConnect.parameterConnect(params, path);
		// Message code 100 carries the raw response, or null when ParameterConnect returns null,
		// which CheckReviewDetail treats as a failed fetch.
		handler.sendMessage(handler.obtainMessage(100, info));

	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so the callback runs
	 * on that looper and may update views.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String res;
			if (msg.obj == null) {
				res = null;
			} else {
				res = msg.obj.toString();
			}
			CheckReviewDetail(res);
			return false;
		}
	});

	private void CheckReviewDetail(String response) {
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				String error = jsonObject.getString("error");

				// An "error" of "1" is the success case; any other value only hides the resubmit
				// button, and the picinfo block below still runs.
				if (error.equals("1")) {
					JSONObject driverinfo = new JSONObject(
							jsonObject.getString("driverinfo"));
					accnum = driverinfo.getString("accnum");
					Rmy_name.setText(driverinfo.getString("driverName"));
					Rmy_mobile.setText(driverinfo.getString("driverMobile"));
					Rmy_carplate.setText(driverinfo.getString("Plate"));
					Rmy_cartype.setText(driverinfo.getString("cType"));

					// "othersinfo" arrives either as a JSON array or as an object keyed "1", and
					// the first character decides which. In an array, entry 0 fills the main block
					// and entry 1 fills the second block when the length is not 1. Entries past
					// index 1 are ignored, and an empty array throws into the catch. In the object
					// form only key "1" is read.
					if(jsonObject.getString("othersinfo").startsWith("[")){
						JSONArray others = new JSONArray(
								jsonObject.getString("othersinfo"));
						JSONObject othersinfo = others.getJSONObject(0);
						
						Ruser_name.setText(othersinfo.getString("driverName"));
						Ruser_mobile.setText(othersinfo.getString("driverMobile"));
						Ruser_carplate.setText(othersinfo.getString("Plate"));
						Ruser_cartype.setText(othersinfo.getString("cType"));
						
						if (others.length() != 1) {
							othersinfo = others.getJSONObject(1);
							other_layout.setVisibility(View.VISIBLE);
							other_name.setText(othersinfo.getString("driverName"));
							other_mobile.setText(othersinfo.getString("driverMobile"));
							other_carplate.setText(othersinfo.getString("Plate"));
							other_cartype.setText(othersinfo.getString("cType"));
						}
					}else{
						JSONObject othersob = new JSONObject(
								jsonObject.getString("othersinfo"));
						JSONObject othersinfo = new JSONObject(othersob.getString("1"));
						Ruser_name.setText(othersinfo.getString("driverName"));
						Ruser_mobile.setText(othersinfo.getString("driverMobile"));
						Ruser_carplate.setText(othersinfo.getString("Plate"));
						Ruser_cartype.setText(othersinfo.getString("cType"));
					}
				} else {

					backphot_btn.setVisibility(View.GONE);
				}
                // Photo feedback is read only for states other than these two, which are the
                // states where the resubmit button can be visible.
                if(!state.equals("审核通过/责任未认定") && !state.equals("待审核")){
                	
                	picinfo = jsonObject.getString("picinfo");
    				String[] picinfoarray = picinfo.split(",");
    				// The resubmit button stays visible only if picinfo names at least one of
    				// these photo keys.
    				if (!picinfo.contains("picyuan") && !picinfo.contains("picjin")
    						&& !picinfo.contains("piczhong")
    						&& !picinfo.contains("jiashipic")
    						&& !picinfo.contains("xingshipic")
    						&& !picinfo.contains("otherspic1")
    						&& !picinfo.contains("otherspic2")
    						&& !picinfo.contains("otherspic3")) {
    					backphot_btn.setVisibility(View.GONE);
    				}
    				// The last comma-separated part is shown. For example, "picyuan,note" shows
    				// "note", and because split drops trailing empty parts, "picyuan,note," also
    				// shows "note".
    				photofeedback_info
    						.setText(picinfoarray[picinfoarray.length - 1]);
                }
				
			} catch (JSONException e) {
				e.printStackTrace();
				backphot_btn.setVisibility(View.GONE);
			}
		} else {
			backphot_btn.setVisibility(View.GONE);
			Toast.makeText(this, "获取失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}

	}

}
