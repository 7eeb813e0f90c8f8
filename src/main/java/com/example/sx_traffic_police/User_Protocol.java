/*
 * Shows the user agreement screen. The next-step button opens Phone_Register and keeps this screen
 * on the back stack, and back_To_Login acts like the system back key.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class User_Protocol extends Activity {
	private Button button;
	private ImageView imageView;
	private int flag = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_protocol);
		button = (Button) findViewById(R.id.user_protocol_next_step);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(User_Protocol.this,Phone_Register.class);
				startActivity(intent);
			}
		});
	}
	
	//返回到登陆界面
	public void back_To_Login(View V){
		onBackPressed();
	}
}
