/*
 * Shows the user's own driver data next to one or two other parties read from scanned QR codes.
 * The first party's JSON arrives in the "result" extra and fills the "other side" views, while the
 * user's own name, plate, type and phone come from the "driverinfoforQr" preferences. When the
 * stored "other2" value is empty, the scan button becomes a plain rescan. Otherwise it starts a
 * second scan for a result, and onActivityResult fills an inflated third-party block from that
 * JSON. Confirm returns to the main screen and clears the activities above it.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetInfoActivity extends Activity implements OnClickListener {
	private Button myqr;
	private Button confirm;
	private Button continue_scan;
	private TextView oneside_name;
	private TextView oneside_cartype;
	private TextView oneside_carnumber;
	private TextView oneside_phonenumber;
	private TextView otherside_name;
	private TextView otherside_cartype;
	private TextView otherside_carnumber;
	private TextView otherside_phonenumber;
	private TextView theotherside_name;
	private TextView theotherside_cartype;
	private TextView theotherside_carnumber;
	private TextView theotherside_phonenumber;
	private LinearLayout liner;
	private LinearLayout layout;
	private LayoutInflater inflater;

	private ImageButton imageButton_back;
	private SharedPreferences sharedPreferences;
	private SharedPreferences sharedPreferencesid;
	private SharedPreferences sharedPref;
	private String driverName;
	private String driverNum;
	private String driverMobile;
	private String cInsurance;
	private String cType;
	private String Plate;
	private String other1;
	private String other2;
	private String othername;
	private String otherphonenumber;
	private String othercarnumber;
	private String othercartype;
	private String theothername;
	private String theotherphonenumber;
	private String theothercarnumber;
	private String theothercartype;
	private String theotherinsurance;

	private String otherdrivernumber;
	private String theotherdrivernumber;
	private String theotheruid;
	private String otherinsurance;
	private String otheruid;
	private String otheraccnum;
	private String theotheraccnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_info);
		inflater = LayoutInflater.from(this);
		myqr = (Button) findViewById(R.id.my_qr);
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sharedPreferencesid = getSharedPreferences("userID", Context.MODE_PRIVATE);
		sharedPref = getSharedPreferences("driverinfoforQr", Context.MODE_PRIVATE);
		confirm = (Button) findViewById(R.id.button_getinfo_confirm);
		liner = (LinearLayout) findViewById(R.id.add_other_person);
		otherside_name = (TextView) findViewById(R.id.other_side_name);
		imageButton_back = (ImageButton) findViewById(R.id.getinfo_back);
		oneside_name = (TextView) findViewById(R.id.textView_drivername);
		oneside_cartype = (TextView) findViewById(R.id.textView_cartype);
		otherside_cartype = (TextView) findViewById(R.id.other_side_cartype);
		otherside_carnumber = (TextView) findViewById(R.id.other_side_carnumber);
		oneside_carnumber = (TextView) findViewById(R.id.textView_drivercarnumber);
		otherside_phonenumber = (TextView) findViewById(R.id.other_side_phonenumber);
		oneside_phonenumber = (TextView) findViewById(R.id.textView_driverphonenumber);
		confirm.setClickable(false);
		myqr.setOnClickListener(this);
		confirm.setOnClickListener(this);
		imageButton_back.setOnClickListener(this);
		continue_scan = (Button) findViewById(R.id.continue_scan_qr);
		// The launching intent must carry extras with a "result" string holding the first party's
		// JSON.
		String result = getIntent().getExtras().getString("result");

		// Each stored driver value defaults to an empty string, so a missing key shows blank text
		// rather than failing.
		driverName = sharedPref.getString("driverName", "");
		driverNum = sharedPref.getString("driverNum", "");
		driverMobile = sharedPref.getString("driverMobile", "");
		cInsurance = sharedPref.getString("cInsurance", "");
		cType = sharedPref.getString("cType", "");
		Plate = sharedPref.getString("Plate", "");
		other1 = sharedPref.getString("other1", "");
		other2 = sharedPref.getString("other2", "");
		oneside_name.setText(driverName);
		oneside_cartype.setText(cType);
		oneside_carnumber.setText(Plate);
		oneside_phonenumber.setText(driverMobile);

		System.out.println("RESULE0" + result);
		// The first party is parsed only after the own-side views are filled, so a bad QR code
		// still leaves the user's own data on screen.
		getOtherPerson(result);
		// An empty "other2", which includes a missing key, selects the single-party path and
		// relabels the scan button as a rescan.
		if (other2.equals("")) {
			continue_scan.setText("重新扫描");
			confirm.setClickable(true);
			
		}

		continue_scan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the single-party path the scanner is opened with flag "myqr" through
				// startActivity, not for a result, so no reply returns here. The third-party ids
				// are cleared first.
				if (other2.equals("")) {
					Intent openCameraIntent = new Intent();
					Bundle bundle = new Bundle();
					theotheraccnum = "";
					theotheruid = "";
					bundle.putString("flag", "myqr");
					openCameraIntent.putExtras(bundle);
					openCameraIntent.setClass(GetInfoActivity.this,
							CaptureActivity.class);
					startActivity(openCameraIntent);
				} else {

					Intent openCameraIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("flag", "getinfo");
					openCameraIntent.putExtras(bundle);
					openCameraIntent.setClass(GetInfoActivity.this,
							CaptureActivity.class);
					// On the two-party path the scanner is started for a result with request code
					// 0 and flag "getinfo"; its answer arrives in onActivityResult.
					startActivityForResult(openCameraIntent, 0);

					// The third-party block is inflated now and replaces whatever liner held, so
					// repeat scans show one block instead of a stack. onActivityResult later finds
					// layout non-null and reuses this block.
					layout = (LinearLayout) inflater.inflate(
							R.layout.other_person_info, null).findViewById(
							R.id.add_other_person_layout);
					liner.removeAllViews();
					liner.addView(layout);
					continue_scan.setText("重新扫描");
				}
			}
		});
	}

	/**
	 * Malformed JSON shows the bad-QR toast and leaves all four views untouched. A missing key
	 * stops reading at that key: earlier fields get new values, later ones keep their previous
	 * values (null on first use), and all four are then shown.
	 */
	private void getOtherPerson(String scanresult) {
		JSONTokener jsonParser = new JSONTokener(scanresult);
		JSONObject otherperson = null;

		try {
			otherperson = new JSONObject(jsonParser);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "二维码信息有误，请重新扫描", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			othername = otherperson.getString("name");
			otherphonenumber = otherperson.getString("phonenumber");
			othercarnumber = otherperson.getString("carnumber");
			othercartype = otherperson.getString("cartype");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		otherside_name.setText(othername);
		otherside_phonenumber.setText(otherphonenumber);
		otherside_carnumber.setText(othercarnumber);
		otherside_cartype.setText(othercartype);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled, so a cancelled scan leaves the screen as it was. The request
		// code is not checked, and the scanner must return the JSON in the "otherresult" extra.
		if (resultCode == RESULT_OK) {
			String theotherscanResult = intent.getExtras().getString(
					"otherresult");
			System.out.println("RESULE1" + theotherscanResult);

			JSONTokener jsonParser = new JSONTokener(theotherscanResult);
			JSONObject theotherperson = null;

			try {
				theotherperson = new JSONObject(jsonParser);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "二维码信息有误，请重新扫描", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				theothername = theotherperson.getString("name");
				theotherphonenumber = theotherperson.getString("phonenumber");
				theothercarnumber = theotherperson.getString("carnumber");
				theothercartype = theotherperson.getString("cartype");
				System.out.println(theothername + theotherphonenumber + theothercarnumber + theothercartype);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// layout is still null only if the two-party button path never inflated a block. In
			// that case the block is appended to liner without clearing it.
			if (layout == null) {
				layout = (LinearLayout) inflater.inflate(
						R.layout.other_person_info, null).findViewById(
						R.id.add_other_person_layout);
				liner.addView(layout);
			}
			// The four views are looked up from the current block each time, so they always point
			// at the block that is on screen.
			theotherside_name = (TextView) layout
					.findViewById(R.id.the_other_side_name);
			theotherside_phonenumber = (TextView) layout
					.findViewById(R.id.the_other_side_phonenumber);
			theotherside_carnumber = (TextView) layout
					.findViewById(R.id.the_other_side_carnumber);
			theotherside_cartype = (TextView) layout
					.findViewById(R.id.the_other_side_cartype);

			theotherside_name.setText(theothername);
			theotherside_phonenumber.setText(theotherphonenumber);
			theotherside_carnumber.setText(theothercarnumber);
			theotherside_cartype.setText(theothercartype);

			confirm.setClickable(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything; other items fall through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_qr:
			Intent intent_my_qr = new Intent();
			intent_my_qr.putExtra("flag", "GetInfoActivity");
			intent_my_qr.setClass(this, MyQrActivity.class);
			startActivity(intent_my_qr);
			break;
		case R.id.getinfo_back:
			onBackPressed();
			break;
		case R.id.button_getinfo_confirm:
			Intent intent_confirm = new Intent();
			intent_confirm.setClass(this, MainActivity.class);
			// With CLEAR_TOP, if the main screen is already in the back stack, every activity
			// above it, this one included, is finished.
			intent_confirm.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_confirm);
			break;
		}
	}
}
