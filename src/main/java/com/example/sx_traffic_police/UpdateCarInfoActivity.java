/*
 * Reuses the add-car form, fills it from the CarInfo extra, and overrides submit to put the car id
 * first and the action extra last, giving UpdateCarInfoAsyncTask 15 strings.
 */
package com.example.sx_traffic_police;

import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import asynctask.UpdateCarInfoAsyncTask;

import entity.CarInfo;

/**
 * 修改车辆：AddCarActivity 的表单，填入所选车辆的信息
 */
public class UpdateCarInfoActivity extends AddCarActivity {
	private CarInfo carInfo;
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first so the inherited views exist before they are filled.
		super.onCreate(savedInstanceState);
		carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
		action = (String) getIntent().getSerializableExtra("action");
		((TextView) findViewById(R.id.addcar_title)).setText("修改车辆信息");
		select(province, carInfo.getPid());
		select(letter, carInfo.getLid());
		select(carType, carInfo.getCtypeid());
		select(insurance, carInfo.getCinsuranceid());
		plate.setText(carInfo.getLicPlate());
		color.setText(carInfo.getCcolor());
		byDate.setText(carInfo.getBydate());
	}

	private void select(Spinner spinner, String id) {
		// Reverses AddCarActivity.id: id "3" selects position 2. A non-numeric id throws
		// NumberFormatException.
		spinner.setSelection(Integer.parseInt(id) - 1);
	}

	@Override
	protected void submit(String[] form) {
		String[] params = new String[15];
		params[0] = carInfo.getCid();
		// The form's 13 entries go to indexes 1 to 13, between the car id and the action.
		System.arraycopy(form, 0, params, 1, 13);
		params[14] = action;
		new UpdateCarInfoAsyncTask(this).execute(params);
	}
}
