/*
 * Collects a name, phone number and gear type for a driving-school registration and passes them to
 * DrivingSchoolRegistConfirmAsyncTask. onCreate reads the stored user id, wires the views, fills
 * the gear-type spinner from a resource array and reads the school id from the launching intent.
 * The confirm click checks the fields in order and starts the task only when all checks pass,
 * while the back button falls back to normal back handling.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import asynctask.DrivingSchoolRegistConfirmAsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationDetailsActivity extends Activity {

	private EditText editText_name;
	private Button button_confirm;
	private Spinner spinner_gearType;
	private ArrayAdapter adapter;
	private EditText editText_phonenumber;
	private ImageButton registration_details_back;
	private String registration_details_name;
	private String registration_details_phonenumber;
	private String registration_details_geartype;
	private String userID;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id comes from the "userID" preferences file; if none was saved, the empty
		// string is used and still sent with the registration.
		SharedPreferences preferences = getSharedPreferences("userID",
				Context.MODE_PRIVATE);
		userID = preferences.getString("userID", "");
		setContentView(R.layout.activity_registration_details);
		editText_name = (EditText) findViewById(R.id.registration_details_name);
		button_confirm = (Button) findViewById(R.id.registration_details_button);
		spinner_gearType = (Spinner) findViewById(R.id.registration_details_spinner);
		editText_phonenumber = (EditText) findViewById(R.id.registration_details_phonenumber);
		registration_details_back = (ImageButton) findViewById(R.id.registration_details_back);
		
		adapter = ArrayAdapter.createFromResource(this, R.array.geartype,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_item); 
		spinner_gearType.setAdapter(adapter);
		spinner_gearType.setVisibility(View.VISIBLE);
		
		// Declared final so the click listener below can capture it; it is null when the launching
		// intent has no "jxid" extra.
		final String jxid = this.getIntent().getStringExtra("jxid");
		
		button_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure and show a short toast: an empty name, then a
				// name rejected by isName, then an empty phone. The phone number is checked only
				// for being non-empty, not for its format.
				if (editText_name.getText().toString().isEmpty()) {
					//姓名为空
					Toast.makeText(RegistrationDetailsActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
				} else if (!isName(editText_name.getText().toString())) {
					//必须为汉字
					Toast.makeText(RegistrationDetailsActivity.this, "姓名为2-6位汉字", Toast.LENGTH_SHORT).show();
				} else if (editText_phonenumber.getText().toString().isEmpty()) {
					//手机号码为空
					Toast.makeText(RegistrationDetailsActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					registration_details_name = editText_name.getText().toString();
					registration_details_phonenumber = editText_phonenumber.getText().toString();
					registration_details_geartype = spinner_gearType.getSelectedItem().toString();
					System.out.println("GEARTYPE"+registration_details_geartype);
					System.out.println("NAME"+registration_details_name);
					System.out.println("NUMB"+registration_details_phonenumber);
					System.out.println("UID"+jxid);
					// The task receives these as its varargs in this fixed order, ending with the
					// "registration" action tag.
					String[] params = { userID, jxid, registration_details_name,
							registration_details_phonenumber, registration_details_geartype, "registration" };
					
					new DrivingSchoolRegistConfirmAsyncTask(
							RegistrationDetailsActivity.this).execute(params);
					
				}
			}
		});
		
		registration_details_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistrationDetailsActivity.this.onBackPressed();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed and does nothing; any other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Accepts only a whole string of 2 to 6 characters in the range U+4E00–U+9FA5, because
	 * matches() must cover the entire input. For example, a 3-character Chinese name passes, but a
	 * 7-character name, a name containing a space, or any Latin letter fails.
	 */
	public boolean isName(String name) {

        Pattern p = Pattern
                .compile("[\\u4E00-\\u9FA5]{2,6}");

        Matcher m = p.matcher(name);

        boolean b = m.matches();

        return b;

    }

}
