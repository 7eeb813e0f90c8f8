/*
 * Registers a new account by phone. The agree toggle enables or disables the confirm button.
 * get_verification_Button requires a mobile number and a valid password before it starts a
 * 60-second countdown and getCodeAsyncTask. user_Register_Confirm compares the typed code and
 * number with the "code" and "mobile" entries in the "code" preferences. It then checks the number
 * and password formats and starts RegisterAsyncTask with "reg".
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import asynctask.RegisterAsyncTask;
import asynctask.getCodeAsyncTask;

import control.TimeCountUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Phone_Register extends Activity {
	private Button confirmButton;
	private ImageView agreeView;
	private Button verificationCodeButton;
	private EditText registerUsername;
	private EditText registerPassword;
	private String mobile,password;
    private EditText input_verification_code;
	private String code;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * 1 means not agreed, which is the starting state, and 0 means agreed. user_register_Agree
     * flips it on each tap.
     */
    int flag=1;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_register);
        findView();
    }
    public void findView() {
        confirmButton=(Button) findViewById(R.id.user_register_confirm);
        agreeView=(ImageView) findViewById(R.id.user_register_agree);
        verificationCodeButton=(Button) findViewById(R.id.send_verification_code);
        registerUsername=(EditText) findViewById(R.id.register_username);
        registerPassword=(EditText) findViewById(R.id.register_password);
        input_verification_code=(EditText) findViewById(R.id.input_verification_code);
    }
    public void back_To_User_Protocol(View v){
    	Phone_Register.this.onBackPressed();
    }
    public void user_register_Agree(View v){
    	if(flag==1){
			agreeView.setImageResource(R.mipmap.agree_yes);
			// Only clickability and looks change here; the confirm handler does not check flag.
			confirmButton.setClickable(true);
			confirmButton.setBackgroundResource(R.drawable.next_step_button_yes);
			confirmButton.setTextColor(Color.WHITE);
			flag=0;
		}else{
			agreeView.setImageResource(R.mipmap.agree_no);
			confirmButton.setClickable(false);
			confirmButton.setBackgroundResource(R.drawable.next_step_button_no);
			confirmButton.setTextColor(Color.BLACK);
			flag=1;
		}
    }
    public void user_Register_Confirm(View v){
    	// These locals shadow the mobile and password fields, which only get_verification_Button
    	// assigns.
    	String mobile = registerUsername.getText().toString();
        String password = registerPassword.getText().toString();
        // Fetched on each confirm so a code stored after the request is seen.
        sharedPreferences = getSharedPreferences("code", MODE_PRIVATE);
        code=sharedPreferences.getString("code", "");
    	 if(mobile.equals("")||password.equals("")){
    		 Toast.makeText(this, "手机号和密码不能为空!",Toast.LENGTH_SHORT).show();
    		 }else if(!input_verification_code .getText().toString().equals("")&&input_verification_code .getText().toString().equals(code)&&mobile.equals(sharedPreferences.getString("mobile", ""))){
    			 if(!isMobileNO(mobile)){
    		     Toast.makeText(Phone_Register.this,"手机号码不合格", Toast.LENGTH_SHORT).show();
    			 }else if(!isPassword(password)){
			    Toast.makeText(Phone_Register.this,"密码必须是6-16位数字和字母组成",Toast.LENGTH_SHORT).show(); 
    			 }else{
    				 // The activity stays open after starting the task.
    				 String[] params={mobile,password,"reg"};
	    			 new RegisterAsyncTask(Phone_Register.this).execute(params);
    			 }
    		 }else{
    			 Toast.makeText(Phone_Register.this,"请输入正确的验证码", Toast.LENGTH_SHORT).show();
    		 }  
    }

    public void get_verification_Button(View v){
    	mobile = registerUsername.getText().toString();
        password = registerPassword.getText().toString();
       	
        // A valid password is required before a code is requested, so a bad password is caught
        // before waiting for the code.
        if(!mobile.equals("")&&!password.equals("")){
            if(!isPassword(password)){  
            	Toast.makeText(this, "密码必须是6-16位数字和字母组成", Toast.LENGTH_SHORT).show();
            }else{
         	   TimeCountUtil timeCountUtil=new TimeCountUtil(Phone_Register.this,60000,1000,verificationCodeButton);
         	   timeCountUtil.start();
         	   String[] params={mobile,"duan"};
         	   new getCodeAsyncTask(Phone_Register.this).execute(params);
            }
         }else{
     		Toast.makeText(this, "请先输入手机号和密码", Toast.LENGTH_SHORT).show();
     	}
    }
   
//手机号验证
    public boolean isMobileNO(String mobiles){
       
    	// Requires 11 digits. The prefix is 13x, 14x or 16x–19x, or 15 followed by any digit
    	// except 4, since [^4,\D] excludes '4', ',' and non-digits. For example, "13912345678" and
    	// "15012345678" match, while "15412345678" and "12012345678" fail.
    	Pattern p = Pattern.compile("^((1[346789][0-9])|(15[^4,\\D]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        boolean b = m.matches();
        
        return b;
    }
//密码验证
    public boolean isPassword(String password) {
        // The same rule as on the recovery screen: 6 to 16 letters or digits, mixing both kinds.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
        Matcher m = p.matcher(password);
        return m.matches();
    }
}
