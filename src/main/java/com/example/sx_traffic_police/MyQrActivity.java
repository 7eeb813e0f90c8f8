/*
 * Shows a QR code built from the driver's stored details and offers a button to scan the other
 * party's code. onCreate reads the "flag" extra and hides the scan button when it is
 * "GetInfoActivity". It then loads the driver fields from the "driverinfoforQr" preferences and
 * encodes some of them as a JSON string into an 850-pixel QR bitmap. The scan button opens
 * CaptureActivity with flag "myqr" and closes this screen.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQrActivity extends Activity {
	private ImageView imageViewqr;
	private ImageButton imageButton_back;
	private String userID;
	private  Button scanothersideqr;
	private String activity_flag;
	private String driverName;
	private String driverNum;
	private String driverMobile;
	private String cInsurance;
	private String cType;
	private String Plate;
	private String other1;
	private String other2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_qr);
		imageViewqr = (ImageView) findViewById(R.id.imageView_qr);
		imageButton_back = (ImageButton) findViewById(R.id.my_qr_back);
		scanothersideqr = (Button) findViewById(R.id.scanothersideqr);
		activity_flag = getIntent().getStringExtra("flag");
		// Callers must pass the flag extra; a null from getStringExtra would make equals throw.
		if (activity_flag.equals("GetInfoActivity")) {
			// INVISIBLE hides the scan button but keeps its space in the layout.
			scanothersideqr.setVisibility(View.INVISIBLE);
		}
		SharedPreferences sharedPreferences = getSharedPreferences("userID", Context.MODE_PRIVATE);
		userID = sharedPreferences.getString("userID", "");
		
		SharedPreferences sharedPref = getSharedPreferences(
				"driverinfoforQr", Context.MODE_PRIVATE);
		// Missing keys fall back to empty strings, so a code is still built with blank values.
		driverName = sharedPref.getString("driverName", "");
		driverNum = sharedPref.getString("driverNum", "");
		driverMobile = sharedPref.getString("driverMobile", "");
		cInsurance = sharedPref.getString("cInsurance", "");
		cType = sharedPref.getString("cType", "");
		Plate = sharedPref.getString("Plate", "");
		other1 = sharedPref.getString("other1", "");
		other2 = sharedPref.getString("other2", "");
		System.out.println(driverName);
		System.out.println(driverNum);
		System.out.println(driverMobile);
		System.out.println(cInsurance);
		System.out.println(cType);
		System.out.println(Plate);
		System.out.println(other1);
		System.out.println(other2);
		
		
	
		try {
			// Only name, mobile number, plate and car type go into the code, under the key names
			// shown.
			JSONObject json = new JSONObject();
			json.put("name", driverName);
			json.put("phonenumber", driverMobile);
			json.put("carnumber", Plate);
			json.put("cartype", cType);

			String contentString = json.toString();
			System.out.println(contentString);
			if (!contentString.equals("")) {
				// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(
						contentString, 850);
				imageViewqr.setImageBitmap(qrCodeBitmap);
			}

		} catch (WriterException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

		scanothersideqr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// myqr 标志
				bundle.putString("flag", "myqr");
				intent.putExtras(bundle);
				intent.setClass(MyQrActivity.this, CaptureActivity.class);
				startActivity(intent);
				// Finishing here means going back from the scanner skips this screen.
				MyQrActivity.this.finish();
			}
		});
		imageButton_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyQrActivity.this.finish();
			}
		});
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

			// The settings item is consumed with no action.
			if (id == R.id.action_settings) {
                    return true;
            }
            return super.onOptionsItemSelected(item);
    }
}
