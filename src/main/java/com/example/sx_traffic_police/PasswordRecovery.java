/*
 * Resets a password by phone verification. get_verification_Button starts a 60-second countdown on
 * the send button and hands the mobile number to getCodeAsyncTask. onClick then checks the typed
 * code and number against the "code" and "mobile" entries in the "code" preferences file, which
 * this activity only reads. It also checks the two new passwords. If everything passes, it starts
 * RecoveredPwdAsyncTask and closes the screen.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import asynctask.RecoveredPwdAsyncTask;
import asynctask.getCodeAsyncTask;

import control.TimeCountUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordRecovery extends Activity implements View.OnClickListener{
	private Button user_register_confirm;
    private Button verification_code_button;
    private EditText recovery_register_confirm_password;
    private EditText recovery_register_password;
	private EditText recovery_username;
	private EditText recovery_input_verification_code;
	private String mobile,strpwd,strpwd1,oldMobile;
	private String code;
    private SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        setContentView(R.layout.password_recovery);
        findView();
	}
	public void back_To_Login(View V){
		PasswordRecovery.this.onBackPressed();
	}
	public void findView() {
        verification_code_button=(Button) findViewById(R.id.recovery_send_verification_code);
        user_register_confirm=(Button) findViewById(R.id.user_register_confirm);
        recovery_register_confirm_password=(EditText) findViewById(R.id.recovery_register_confirm_password);
        recovery_register_password=(EditText) findViewById(R.id.recovery_register_password);
        recovery_username=(EditText) findViewById(R.id.recovery_username);
        recovery_input_verification_code=(EditText) findViewById(R.id.recovery_input_verification_code);
        user_register_confirm.setOnClickListener(this);
        // The "code" preferences file is shared state with the code request. The value read here
        // is refreshed on every confirm click, so a code stored after the screen opened is still
        // seen.
        sharedPreferences = getSharedPreferences("code", MODE_PRIVATE);
        code=sharedPreferences.getString("code", "");
    }
    /**
     * Takes a View so it has a click-handler signature. Unlike the confirm button, it is not
     * registered with setOnClickListener in findView.
     */
    public void get_verification_Button(View v){
    	mobile = recovery_username.getText().toString();
    	
    	if(!mobile.equals("")){
    		// A 60000 ms total with a 1000 ms interval gives sixty one-second ticks, and the
    		// countdown is bound to the send button.
    		TimeCountUtil timeCountUtil=new TimeCountUtil(PasswordRecovery.this,60000,1000,verification_code_button);
        	timeCountUtil.start();
     	   String[] params = {mobile,"duan"};
     	   System.out.println(mobile+"++++++++++++++++++++++++++++++++++");
     	   new getCodeAsyncTask(PasswordRecovery.this).execute(params);
    	}else{
    		Toast.makeText(this, "请先输入手机号", Toast.LENGTH_SHORT).show();
    	}
    }
	@Override
	public void onClick(View v){
		mobile = recovery_username.getText().toString();
        strpwd = recovery_register_password.getText().toString();
        strpwd1 = recovery_register_confirm_password.getText().toString();
        // Re-read on each click because the code may have been stored after findView ran.
        code=sharedPreferences.getString("code", "");
 	   if(recovery_username.getText().toString().equals("")){
			 Toast.makeText(PasswordRecovery.this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
		 }else if(recovery_input_verification_code.getText().toString().equals("")){
			 Toast.makeText(PasswordRecovery.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
		 }else if(code.equals("")||!recovery_input_verification_code.getText().toString().equals(code)||!mobile.equals(sharedPreferences.getString("mobile", ""))){
			 Toast.makeText(PasswordRecovery.this,"请输入正确的验证码",Toast.LENGTH_SHORT).show();
		 }else if(strpwd.equals("")||strpwd1.equals("")){
			 Toast.makeText(PasswordRecovery.this,"密码不能为空",Toast.LENGTH_SHORT).show();
		 }else if(!strpwd.equals(strpwd1)){
           Toast.makeText(PasswordRecovery.this,"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
    	   }else{
    		   if(isPassword(strpwd)&&isPassword(strpwd1)){
        		   String[] params={mobile,strpwd,"zpassword"};
        		   new RecoveredPwdAsyncTask(PasswordRecovery.this).execute(params);
            	   // finish runs right after execute, so the screen closes without waiting for the
            	   // task's result.
            	   finish();
           	    }else{
           	       Toast.makeText(PasswordRecovery.this,"密码必须是6-16位数字和密码组成",Toast.LENGTH_SHORT).show();     	  	    
           	    }
    	   }
	}

    public boolean isPassword(String password) {
        // Accepts 6 to 16 ASCII letters and digits. The two lookaheads reject strings made only of
        // digits or only of letters. For example, "abc123" matches, while "123456", "abcdef" and
        // "abc_123" do not.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
        Matcher m = p.matcher(password);
        return m.matches();
    }
    
}
