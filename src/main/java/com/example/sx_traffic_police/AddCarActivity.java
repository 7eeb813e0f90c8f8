/*
 * Collects a vehicle form (four spinners, plate, color, a date and an optional camera photo) and
 * sends it as 14 strings to AddCarInfoAsyncTask. The spinners, text fields and submit are
 * protected so UpdateCarInfoActivity can prefill them and override submit to build a different
 * array. The camera app writes the photo to a file under external storage. Its path is kept only
 * when the camera returns RESULT_OK.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import asynctask.AddCarInfoAsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 添加车辆；UpdateCarInfoActivity 复用此表单
 */
public class AddCarActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	/**
	 * Server ids for these are the selected position plus 1, see id().
	 */
	protected Spinner province, letter, carType, insurance;
	protected EditText plate, color, byDate;
	private ImageView carPhoto;
	/**
	 * Set just before the camera is launched and read when its result arrives.
	 */
	private File photoFile;
	/**
	 * Stays empty, and is sent empty, when no photo was taken.
	 */
	private String picPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car);
		province = (Spinner) findViewById(R.id.car_province);
		letter = (Spinner) findViewById(R.id.car_letter);
		carType = (Spinner) findViewById(R.id.car_type);
		insurance = (Spinner) findViewById(R.id.car_insurance);
		plate = (EditText) findViewById(R.id.car_plate);
		color = (EditText) findViewById(R.id.car_color);
		byDate = (EditText) findViewById(R.id.car_bydate);
		carPhoto = (ImageView) findViewById(R.id.car_photo);
		byDate.setOnClickListener(this);
		carPhoto.setOnClickListener(this);
		findViewById(R.id.addcar_back).setOnClickListener(this);
		findViewById(R.id.car_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addcar_back:
			finish();
			break;
		case R.id.car_bydate:
			// The picker opens on today's date; the chosen day is written into the same Calendar
			// and shown as a four-digit year, month and day joined by hyphens.
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based like Calendar.MONTH, so it is set without
					// adjustment.
					c.set(year, monthOfYear, dayOfMonth);
					byDate.setText(DateFormat.format("yyyy-MM-dd", c));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.car_photo:
			File dir = new File(Environment.getExternalStorageDirectory(), "sxtrafficpolice/image");
			// Creates the folder and any missing parents; an existing folder is left as it is.
			dir.mkdirs();
			// The current time in milliseconds gives each capture its own file name.
			photoFile = new File(dir, "_car_" + System.currentTimeMillis() + ".png");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to photoFile instead of returning
			// a thumbnail in the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
			break;
		case R.id.car_submit:
			// Only the plate is required; every other field may be sent empty.
			if (plate.getText().toString().equals("")) {
				Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// An empty uid is sent if no user id was stored.
			String uid = getSharedPreferences("userID", MODE_PRIVATE).getString("userID", "");
			// Order is uid, province id and label, letter id and label, plate, type id and label,
			// color, insurance id and label, date, photo path: 13 entries at indexes 0 to 12.
			submit(new String[]{uid, id(province), item(province), id(letter), item(letter),
					plate.getText().toString(), id(carType), item(carType), color.getText().toString(),
					id(insurance), item(insurance), byDate.getText().toString(), picPath});
			break;
		}
	}

	/** form: uid 到车辆照片路径的13项 */
	protected void submit(String[] form) {
		// copyOf pads the array to 14 with null at index 13, which is then set to the action.
		String[] params = Arrays.copyOf(form, 14);
		params[13] = "addcar";
		new AddCarInfoAsyncTask(this).execute(params);
	}

	private String id(Spinner spinner) {
		// Positions start at 0 and server ids at 1, so the third item gives "3".
		return String.valueOf(spinner.getSelectedItemPosition() + 1);
	}

	private String item(Spinner spinner) {
		// The item's display text is sent beside its id.
		return spinner.getSelectedItem().toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
			picPath = photoFile.getPath();
			carPhoto.setImageBitmap(BitmapFactory.decodeFile(picPath));
		}
	}
}
