/*
 * Shows a simplified-procedure road accident finding for the accident number passed in the shiguID
 * extra. onCreate binds the views and hides the block for the second other party. InitData then
 * fetches the record on a worker thread with the dingz action and hands the reply to a main-thread
 * Handler as message 100. CheckAccidentInfo parses the JSON and fills the header, the reporting
 * driver, up to two other parties, and the duty and result sections. The name field collects each
 * party's driver name for the two conclusion headers.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidentActivity extends Activity {
	
	private ImageView accident_back;
	private TextView accident_title, accident_num, accident_time, accident_weather, accident_site;
	private TextView accident_parties, accident_cartype, accident_phone, accident_platenum, accident_carnum, accident_insurance;
	private TextView accident_parties1, accident_cartype1, accident_phone1, accident_platenum1, accident_carnum1, accident_insurance1;
	private TextView accident_parties2, accident_cartype2, accident_phone2, accident_platenum2, accident_carnum2, accident_insurance2;
	private TextView accident_con_name, accident_con1_content, accident_police, accident_date;
	private TextView accident_con_name2, accident_con_content2, accident_police2, accident_date2;
	private LinearLayout accident_layout;
	
	/**
	 * Accident number read from the launching Intent in InitView and sent to the server as accNum.
	 */
	private String shiguID;
	/**
	 * name gathers the driver names separated by spaces: "A", then " B", then " C" gives "A B C".
	 * accidenttitle holds the header built from the team field.
	 */
	private String name = "", accidenttitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident);

		InitView();
		InitData();
	}

	private void InitView() {
		shiguID = getIntent().getStringExtra("shiguID");
		accident_title = (TextView) findViewById(R.id.accident_title);
		accident_num = (TextView) findViewById(R.id.accident_num);
		accident_time = (TextView) findViewById(R.id.accident_time);
		accident_weather = (TextView) findViewById(R.id.accident_weather);
		accident_site = (TextView) findViewById(R.id.accident_site);
		accident_parties = (TextView) findViewById(R.id.accident_parties);
		accident_cartype = (TextView) findViewById(R.id.accident_cartype);
		accident_phone = (TextView) findViewById(R.id.accident_phone);
		accident_platenum = (TextView) findViewById(R.id.accident_platenum);
		accident_carnum = (TextView) findViewById(R.id.accident_carnum);
		accident_insurance = (TextView) findViewById(R.id.accident_insurance);
		accident_parties1 = (TextView) findViewById(R.id.accident_parties1);
		accident_cartype1 = (TextView) findViewById(R.id.accident_cartype1);
		accident_phone1 = (TextView) findViewById(R.id.accident_phone1);
		accident_platenum1 = (TextView) findViewById(R.id.accident_platenum1);
		accident_carnum1 = (TextView) findViewById(R.id.accident_carnum1);
		accident_insurance1 = (TextView) findViewById(R.id.accident_insurance1);
		accident_parties2 = (TextView) findViewById(R.id.accident_parties2);
		accident_cartype2 = (TextView) findViewById(R.id.accident_cartype2);
		accident_phone2 = (TextView) findViewById(R.id.accident_phone2);
		accident_platenum2 = (TextView) findViewById(R.id.accident_platenum2);
		accident_carnum2 = (TextView) findViewById(R.id.accident_carnum2);
		accident_insurance2 = (TextView) findViewById(R.id.accident_insurance2);
		accident_con_name = (TextView) findViewById(R.id.accident_con_name);
		accident_con1_content = (TextView) findViewById(R.id.accident_con1_content);
		accident_police = (TextView) findViewById(R.id.accident_police);
		accident_date = (TextView) findViewById(R.id.accident_date);
		accident_con_name2 = (TextView) findViewById(R.id.accident_con_name2);
		accident_con_content2 = (TextView) findViewById(R.id.accident_con_content2);
		accident_police2 = (TextView) findViewById(R.id.accident_police2);
		accident_date2 = (TextView) findViewById(R.id.accident_date2);
		accident_layout = (LinearLayout) findViewById(R.id.accident_layout);
		// This third-party block stays hidden unless the reply carries an othersinfo array with
		// more than one entry.
		accident_layout.setVisibility(View.GONE);
		accident_back = (ImageView) findViewById(R.id.accident_back);
		accident_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void InitData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getData();
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread. The reply, possibly null, is passed as the message object so that
	 * parsing and view updates happen on the main thread.
	 */
	private void getData() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("accNum", shiguID));
		params.add(new BasicNameValuePair("action", "dingz"));
		String url = "http://api.police-app.example/api.php";
		String info = ParameterConnect.parameterConnect(params, url);
		handler.sendMessage(handler.obtainMessage(100, info));
	}
	
	/**
	 * Bound to the main looper because the activity is built on the main thread, so
	 * CheckAccidentInfo may set view text.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String str = msg.obj == null ? null : msg.obj.toString();
			CheckAccidentInfo(str);
			return false;
		}
	});
	
	private void CheckAccidentInfo(String str){
		if(str != null) {
			try {
				JSONObject jsonObject = new JSONObject(str);
				String error = jsonObject.getString("error");
				// Only the error value "1" fills the screen; any other value leaves the layout as
				// inflated.
				if(error.equals("1")) {
					// driverinfo is read as text and parsed again, so it is accepted whether the
					// server nests it as an object or sends it as an encoded string.
					JSONObject driverinfo = new JSONObject(jsonObject.getString("driverinfo"));
					String otherInfo = jsonObject.getString("othersinfo");
					String rdsRedNum = jsonObject.getString("rdsRedNum");
					String rdsNum = jsonObject.getString("rdsNum");
					// The team value goes inside the parentheses of the first header line; the
					// second line is a fixed heading.
					accidenttitle = "太原市公安局交通警察支队(" + jsonObject.getString("team") + ")\n道路交通事故认定书(简易程序)";
					// With rdsRedNum "12" and rdsNum "345", the number line reads 第12号  CA345.
					accident_num.setText("第" + rdsRedNum + "号  CA" + rdsNum);
					accident_time.setText(jsonObject.getString("accDate"));
					accident_weather.setText(jsonObject.getString("accWeather"));
					accident_site.setText(jsonObject.getString("accLoc"));
					accident_parties.setText(driverinfo.getString("driverName"));
					accident_cartype.setText(driverinfo.getString("cType"));
					accident_carnum.setText(driverinfo.getString("Plate"));
					accident_phone.setText(driverinfo.getString("driverMobile"));
					accident_platenum.setText(driverinfo.getString("cardnum"));
					accident_insurance.setText(driverinfo.getString("driving"));
					name = driverinfo.getString("driverName");
					// othersinfo comes in two shapes. It is either an object whose party sits
					// under key "1", or an array whose first one or two entries are shown.
					if(!otherInfo.startsWith("[")) {
						JSONObject othersinfo = new JSONObject(jsonObject.getString("othersinfo"));
						JSONObject otherOjb = new JSONObject(othersinfo.getString("1"));
						accident_parties1.setText(otherOjb.getString("driverName"));
						accident_cartype1.setText(otherOjb.getString("cType"));
						accident_carnum1.setText(otherOjb.getString("Plate"));
						accident_phone1.setText(otherOjb.getString("driverMobile"));
						accident_platenum1.setText(otherOjb.getString("cardnum"));
						accident_insurance1.setText(otherOjb.getString("driving"));
						name += " " + otherOjb.getString("driverName");
					}else {
						// An empty array makes getJSONObject(0) throw, so the title, conclusions
						// and dates below are never set.
						JSONArray others = new JSONArray(jsonObject.getString("othersinfo"));
						JSONObject othersinfo = others.getJSONObject(0);
						accident_parties1.setText(othersinfo.getString("driverName"));
						accident_cartype1.setText(othersinfo.getString("cType"));
						accident_carnum1.setText(othersinfo.getString("Plate"));
						accident_phone1.setText(othersinfo.getString("driverMobile"));
						accident_platenum1.setText(othersinfo.getString("cardnum"));
						accident_insurance1.setText(othersinfo.getString("driving"));
						name += " " + othersinfo.getString("driverName");
						// Any length other than one reveals the second block and reads index 1;
						// entries after the second are ignored.
						if(others.length() != 1) {
							accident_layout.setVisibility(View.VISIBLE);
							JSONObject theothersinfo = others.getJSONObject(1);
							accident_parties2.setText(theothersinfo.getString("driverName"));
							accident_cartype2.setText(theothersinfo.getString("cType"));
							accident_carnum2.setText(theothersinfo.getString("Plate"));
							accident_phone2.setText(theothersinfo.getString("driverMobile"));
							accident_platenum2.setText(theothersinfo.getString("cardnum"));
							accident_insurance2.setText(theothersinfo.getString("driving"));
							name += " " + theothersinfo.getString("driverName");
						}
					}
					// The title and names are written only after every party is read, so name
					// holds all of them when both conclusion headers are set.
					accident_title.setText(accidenttitle);
					accident_con_name.setText(name);
					accident_con_name2.setText(name);
					accident_con1_content.setText(jsonObject.getString("duty"));
					accident_police.setText(jsonObject.getString("duty_police"));
					accident_date.setText(jsonObject.getString("duty_date"));
					accident_con_content2.setText(jsonObject.getString("result"));
					accident_police2.setText(jsonObject.getString("res_police"));
					accident_date2.setText(jsonObject.getString("res_date"));
				}
			} catch (JSONException e) {
				// A missing key or bad JSON stops filling at that point. Fields already set stay,
				// and the error is only printed.
				e.printStackTrace();
			}
		}
	}

}
