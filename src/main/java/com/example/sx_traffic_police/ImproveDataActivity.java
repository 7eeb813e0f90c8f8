/*
 * Shows two tab pages, person info and car info, in one container and keeps only the chosen one
 * visible. Each button click opens a new transaction, hides every page created so far, then shows
 * the chosen page or adds it the first time. The activity registers with the default EventBus
 * during setup and unregisters in onDestroy. Add-car status events seen on the main thread are
 * forwarded as Message codes to a Handler given through setHandler, which must be set before such
 * an event arrives.
 */
package com.example.sx_traffic_police;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

public class ImproveDataActivity extends FragmentActivity implements View.OnClickListener{

	private Button person_info , car_info;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private PersonInfoFragment  personInfoFragment;
	private CarInfoFragment   carInfoFragment;
	private ImageView exit_improve_data; 
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复系统保存的Fragment，下面重新添加，免得两页叠在一起
		super.onCreate(null);
		setContentView(R.layout.improve_data);
		fragmentManager = getSupportFragmentManager();
		// initview also registers this activity with EventBus, so events can arrive from this
		// point on.
		initview();
		transaction = fragmentManager.beginTransaction();
		personInfoFragment = new PersonInfoFragment();
		// The person page is created here, so the person tab later takes the show branch instead
		// of adding a second copy.
		transaction.add(R.id.content, personInfoFragment);
		transaction.commit();
    	
	}
	private void initview() {
		EventBus.getDefault().register(this);
		exit_improve_data = (ImageView) findViewById(R.id.exit_improve_data);		
		person_info = (Button) findViewById(R.id.person_info);
		car_info = (Button) findViewById(R.id.car_info);
		person_info.setOnClickListener(this);
		car_info.setOnClickListener(this);
		exit_improve_data.setOnClickListener(this);
	}
	@Override                                                                                                                                                                                                                                                                                 
	public void onClick(View v) {
		// A committed transaction cannot be reused, so each click builds a new one.
		transaction = fragmentManager.beginTransaction();
		// Hiding first means only the page picked below remains visible; the exit case still
		// commits these hides.
		hideFragments(transaction);
		switch (v.getId()) {
		case R.id.exit_improve_data:
			onBackPressed();
			break;
		case R.id.person_info:
			person_info.setBackgroundResource(R.drawable.person_info_blue);
			car_info.setBackgroundResource(R.drawable.car_info_white);	
			person_info.setTextColor(Color.parseColor("#ffffff"));
			car_info.setTextColor(Color.parseColor("#2F7BCF")); 
			if (personInfoFragment == null) {
					personInfoFragment = new PersonInfoFragment();
					transaction.add(R.id.handle_content, personInfoFragment);
			} else {
					transaction.show(personInfoFragment);
			}
			break;
		case R.id.car_info:
			person_info.setBackgroundResource(R.drawable.person_info_white);
			car_info.setBackgroundResource(R.drawable.car_info_blue);
			person_info.setTextColor(Color.parseColor("#2F7BCF"));
			car_info.setTextColor(Color.parseColor("#ffffff")); 
			// The car page is built lazily on its first click; later clicks only show the existing
			// instance.
			if (carInfoFragment == null) {
					carInfoFragment = new CarInfoFragment();
					transaction.add(R.id.content, carInfoFragment);
			} else {
					transaction.show(carInfoFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}
	private void hideFragments(FragmentTransaction transaction) {
		if (personInfoFragment != null)
			transaction.hide(personInfoFragment);
		if (carInfoFragment != null)
			transaction.hide(carInfoFragment);
	}
	
	public void onEvent(AddCarEvent addCarEvent) {
		Log.d("", "onEvent >> callback main>>>"
				+addCarEvent.SendStatus);
	}

	/**
	 * Status 1 becomes message code 1 and status 2 becomes code 2; any other status sends nothing.
	 */
	public void onEventMainThread(AddCarEvent addCarEvent) {
		if (addCarEvent.SendStatus == 1) {
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}if(addCarEvent.SendStatus == 2){
			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initview so the bus drops its reference to this
		// activity.
		EventBus.getDefault().unregister(this);
	}
}
