/*
 * Switches between two tabs, review progress and duty progress, each a fragment in the same
 * container that is created on first use. onCreate adds only the review fragment. Each click opens
 * a transaction that hides every fragment created so far, then adds the chosen one on first use or
 * shows it, and restyles the two buttons so the chosen tab is blue with white text. The
 * transaction field is replaced on every use and carries nothing between clicks.
 */
package com.example.sx_traffic_police;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

public class HandleActivity extends FragmentActivity implements OnClickListener{

	private ImageView back;
	private Button reviewProgressButton;
	private Button dutyProgressButton;
	private ReviewProgressFragment reviewProgressFragment;
	private DutyProgressFragment dutyProgressFragment;
	FragmentManager fManager;
	FragmentTransaction transaction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复系统保存的Fragment，下面重新添加，免得两个列表叠在一起
		super.onCreate(null);
		setContentView(R.layout.handle);
		fManager = getSupportFragmentManager();                
		initViews();
		transaction = fManager.beginTransaction();
		// After onCreate only the review fragment exists; the duty fragment stays null until its
		// tab is first clicked.
		reviewProgressFragment = new ReviewProgressFragment();
		transaction.add(R.id.handle_content, reviewProgressFragment);
		transaction.commit();
	}
	@Override
	public void onClick(View v) {
		// Hiding runs before the switch for every click, the back icon included. In that case
		// finish() is called, but the commit below still runs.
		transaction = fManager.beginTransaction();
		hideFragments(transaction);
		switch(v.getId()){
		case R.id.exit_handle:
			finish();
			break;
		case R.id.review_progress:
			reviewProgressButton.setBackgroundResource(R.drawable.person_info_blue);
			dutyProgressButton.setBackgroundResource(R.drawable.car_info_white);
			reviewProgressButton.setTextColor(Color.parseColor("#ffffff"));
			dutyProgressButton.setTextColor(Color.parseColor("#2F7BCF"));
			// The null check prevents the same tab's fragment from being added twice. A second
			// click only shows the existing instance, which keeps its state.
			if(reviewProgressFragment == null){
				reviewProgressFragment = new ReviewProgressFragment();
				transaction.add(R.id.handle_content, reviewProgressFragment);
			}
			else{
				transaction.show(reviewProgressFragment);
			}
			break;
		case R.id.duty_progress:
			reviewProgressButton.setBackgroundResource(R.drawable.person_info_white);
			dutyProgressButton.setBackgroundResource(R.drawable.car_info_blue);
			reviewProgressButton.setTextColor(Color.parseColor("#2F7BCF"));
			dutyProgressButton.setTextColor(Color.parseColor("#ffffff"));
			if(dutyProgressFragment == null){
				dutyProgressFragment = new DutyProgressFragment();
				transaction.add(R.id.handle_content, dutyProgressFragment);
			}
			else{
				transaction.show(dutyProgressFragment);
			}
			break;
		}
		transaction.commit();
	}
	private void initViews(){
		reviewProgressButton = (Button)findViewById(R.id.review_progress);
		dutyProgressButton = (Button)findViewById(R.id.duty_progress);
		back = (ImageView)findViewById(R.id.exit_handle);
		reviewProgressButton.setOnClickListener(this);
		dutyProgressButton.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	/**
	 * The null checks skip fragments not yet created. Hiding a fragment that is already hidden
	 * changes nothing.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if(reviewProgressFragment != null){
			transaction.hide(reviewProgressFragment);
		}
		if(dutyProgressFragment != null){
			transaction.hide(dutyProgressFragment);
		}
	}
	
}
