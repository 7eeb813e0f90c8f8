/*
 * Takes a location from the lat and lon extras, shows it as coordinates, and swaps in a street
 * address if the async reverse geocode succeeds. "Next" posts uid, coordinates, stored weather and
 * the action on a worker thread. The reply returns through handler to the main thread. On success,
 * driver and car details are stored for a QR code and PhotoUploadActivity opens with the returned
 * accident number.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import control.ParameterConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示事故地点，下一步向服务器申请事故编号并进入拍照上传
 */
public class MapActivity extends Activity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
	private TextView address;
	/**
	 * Both default to 0 when the extra is absent.
	 */
	private double lat;
	private double lon;

	/**
	 * Made on the main thread, so checkAccident runs there and can update views and show toasts; a
	 * null obj stands for no response.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			checkAccident(msg.obj == null ? null : msg.obj.toString());
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		lat = getIntent().getDoubleExtra("lat", 0);
		lon = getIntent().getDoubleExtra("lon", 0);
		address = (TextView) findViewById(R.id.map_address);
		// Shown until geocoding returns, and kept if the lookup fails.
		address.setText("经度：" + lon + "  纬度：" + lat);
		findViewById(R.id.map_back).setOnClickListener(this);
		findViewById(R.id.map_next).setOnClickListener(this);
		GeocodeSearch geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		// 200 is the search radius around the point, with the point given in AMAP coordinates.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 200, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only a zero result code with a non-null formatted address replaces the text.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
				&& result.getRegeocodeAddress().getFormatAddress() != null) {
			address.setText(result.getRegeocodeAddress().getFormatAddress());
		}
	}

	/**
	 * Only reverse lookups are requested, so forward results need no handling.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_back:
			finish();
			break;
		case R.id.map_next:
			// The network call runs off the main thread; each tap starts a new request.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getAccNum();
				}
			}).start();
			break;
		}
	}

	private void getAccNum() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", getSharedPreferences("userID", MODE_PRIVATE).getString("userID", "")));
		params.add(new BasicNameValuePair("lng", Double.toString(lon)));
		params.add(new BasicNameValuePair("lat", Double.toString(lat)));
		// Weather comes from the "userInfo" preferences and is sent empty if never stored.
		params.add(new BasicNameValuePair("weather", getSharedPreferences("userInfo", MODE_PRIVATE).getString("weather", "")));
		params.add(new BasicNameValuePair("action", "accident"));
		String str = ParameterConnect.parameterConnect(params, "http://traffic.example/api.php");
		// The what value 100 is not checked by handler; only obj is read.
		handler.sendMessage(handler.obtainMessage(100, str));
	}

	private void checkAccident(String str) {
		if (str == null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject jb = new JSONObject(str);
			// An error value of "1" means success.
			if (jb.getString("error").equals("1")) {
				String accNum = jb.getString("accNum");
				SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
				SharedPreferences carInfo = getSharedPreferences("carInfo", MODE_PRIVATE);
				// clear() drops any earlier entries, so the file then holds only this driver's
				// name, mobile, plate and car type.
				getSharedPreferences("driverinfoforQr", MODE_PRIVATE).edit().clear()
						.putString("driverName", userInfo.getString("myName", ""))
						.putString("driverMobile", userInfo.getString("mymobile", ""))
						.putString("Plate", carInfo.getString("mycarplate", ""))
						.putString("cType", carInfo.getString("mycartype", "")).commit();
				Intent intent = new Intent(this, PhotoUploadActivity.class);
				// The flag names the screen that started PhotoUploadActivity.
				intent.putExtra("flag", "SelectionAccidentVehiclesActivity");
				intent.putExtra("accNum", accNum);
				startActivity(intent);
				// Finishing here means going back from the upload screen skips this map.
				finish();
			} else {
				Toast.makeText(this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A malformed reply or missing key is only logged; the user sees no message.
			e.printStackTrace();
		}
	}
}
