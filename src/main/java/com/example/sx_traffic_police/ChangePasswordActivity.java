/*
 * Checks the old, new and repeated passwords on the device and, only when all checks pass, hands
 * the user id, old password, new password and action name to ChangePswAsyncTask.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import asynctask.ChangePswAsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private EditText oldPwd;
	private EditText newPwd;
	private EditText repeatPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		oldPwd = (EditText) findViewById(R.id.change_old_pwd);
		newPwd = (EditText) findViewById(R.id.change_new_pwd);
		repeatPwd = (EditText) findViewById(R.id.change_repeat_pwd);
		findViewById(R.id.change_pwd_back).setOnClickListener(this);
		findViewById(R.id.change_pwd_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pwd_back:
			finish();
			break;
		case R.id.change_pwd_confirm:
			String oldpwd = oldPwd.getText().toString();
			String newpwd = newPwd.getText().toString();
			String repeat = repeatPwd.getText().toString();
			// Checks run in this order and only the first failure is shown: empty field, mismatch,
			// then format.
			if (oldpwd.equals("") || newpwd.equals("") || repeat.equals("")) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!newpwd.equals(repeat)) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else if (!isPassword(newpwd)) {
				Toast.makeText(this, "密码必须是6-16位数字和字母组成", Toast.LENGTH_SHORT).show();
			} else {
				// An empty uid is sent if none was stored.
				String uid = getSharedPreferences("userID", MODE_PRIVATE).getString("userID", "");
				new ChangePswAsyncTask(this).execute(uid, oldpwd, newpwd, "changepwd");
			}
			break;
		}
	}

	/**
	 * Accepts 6 to 16 ASCII letters and digits that are neither all digits nor all letters:
	 * "abc123" passes, while "123456", "abcdef" and "abc12!" fail.
	 */
	public boolean isPassword(String password) {
		// The two lookaheads reject all-digit and all-letter strings before the character set and
		// length are checked.
		Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
		Matcher m = p.matcher(password);
		return m.matches();
	}
}
