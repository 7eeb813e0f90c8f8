/*
 * Login screen: once mobile and password are both filled, it starts LoginAsyncTask with them and
 * the action "login". The other two buttons open the registration agreement and password recovery
 * screens.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import asynctask.LoginAsyncTask;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mobile;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mobile = (EditText) findViewById(R.id.login_mobile);
		password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			String strMobile = mobile.getText().toString();
			String strPassword = password.getText().toString();
			// Only emptiness is checked; no format check is made before sending.
			if (strMobile.equals("") || strPassword.equals("")) {
				Toast.makeText(this, "手机号和密码不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				// The task receives three strings in the order mobile, password, action.
				new LoginAsyncTask(this).execute(strMobile, strPassword, "login");
			}
			break;
		case R.id.login_register:
			// Registration begins at the agreement screen, not a form.
			startActivity(new Intent(this, User_Protocol.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, PasswordRecovery.class));
			break;
		}
	}
}
