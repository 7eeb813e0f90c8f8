package com.example.sx_traffic_police;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import apiserver.ApiServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, recover and change the password, settings. */
public class AccountTest extends AppTest {
	private static final String NEW_MOBILE = "17700000001";

	private static Map<String, String> user(String mobile) {
		for (Map<String, String> u : ApiServer.users.values()) {
			if (u.get("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private static String savedCode(Activity a) {
		return a.getSharedPreferences("code", 0).getString("code", "");
	}

	private static void getCode(Activity a, int button, String mobile) {
		click(a, button);
		waitFor(() -> ApiServer.codes.containsKey(mobile) && savedCode(a).equals(ApiServer.codes.get(mobile)));
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = started(from);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	/** The demo account logs in, its uid is kept and the home screen opens. */
	@Test
	public void loginOpensHome() {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.login_mobile, DEMO_MOBILE);
		type(a, R.id.login_password, DEMO_PASSWORD);
		click(a, R.id.login_button);
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals(DEMO_UID, a.getSharedPreferences("userID", 0).getString("userID", null));
	}

	/** Protocol, SMS code, agree, register; the stand-in holds the new user. */
	@Test
	public void registerNewUser() {
		User_Protocol p = open(User_Protocol.class);
		click(p, R.id.user_protocol_next_step);
		Phone_Register r = next(p, Phone_Register.class);
		type(r, R.id.register_username, NEW_MOBILE);
		type(r, R.id.register_password, "pass123");
		getCode(r, R.id.send_verification_code, NEW_MOBILE);
		type(r, R.id.input_verification_code, savedCode(r));
		click(r, R.id.user_register_agree);
		click(r, R.id.user_register_confirm);
		waitForToast("注册成功");
		assertEquals(LoginActivity.class.getName(), started(r).getComponent().getClassName());
		assertEquals("pass123", user(NEW_MOBILE).get("password"));
	}

	/** Recover the password with an SMS code. */
	@Test
	public void recoverPassword() {
		PasswordRecovery a = open(PasswordRecovery.class);
		type(a, R.id.recovery_username, DEMO_MOBILE);
		getCode(a, R.id.recovery_send_verification_code, DEMO_MOBILE);
		type(a, R.id.recovery_input_verification_code, savedCode(a));
		type(a, R.id.recovery_register_password, "new456");
		type(a, R.id.recovery_register_confirm_password, "new456");
		click(a, R.id.user_register_confirm);
		waitForToast("找回密码成功");
		assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals("new456", user(DEMO_MOBILE).get("password"));
	}

	/** Settings → change password. */
	@Test
	public void settingsChangePassword() {
		loginDemo();
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.change_password);
		ChangePasswordActivity c = next(s, ChangePasswordActivity.class);
		type(c, R.id.change_old_pwd, DEMO_PASSWORD);
		type(c, R.id.change_new_pwd, "xyz789");
		type(c, R.id.change_repeat_pwd, "xyz789");
		click(c, R.id.change_pwd_confirm);
		waitFor(c::isFinishing);
		assertEquals("xyz789", ApiServer.users.get(DEMO_UID).get("password"));
	}

	/** Settings → check version shows the stand-in's update text. */
	@Test
	public void settingsCheckVersion() {
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.version_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("检测到新版本", d.getTitle().toString());
		assertEquals(((Map<?, ?>) ApiServer.content.get("version")).get("updateCon"), d.getMessage().toString());
	}

	/** Settings → clear data empties the cache after confirming. */
	@Test
	public void settingsClearData() throws Exception {
		SettingActivity s = open(SettingActivity.class);
		File f = new File(s.getCacheDir(), "old.png");
		assertTrue(f.createNewFile());
		click(s, R.id.clear_cache);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("所有数据全部清空");
		assertFalse(f.exists());
	}

	/** Settings → feedback reaches the stand-in. */
	@Test
	public void settingsFeedback() {
		loginDemo();
		SettingActivity s = open(SettingActivity.class);
		click(s, R.id.feedback);
		FeedBackActivity f = next(s, FeedBackActivity.class);
		type(f, R.id.feedback_content, "拍照页面希望增加闪光灯");
		click(f, R.id.submit_btn);
		waitFor(f::isFinishing);
		assertEquals(1, ApiServer.feedback.size());
		assertEquals("拍照页面希望增加闪光灯", ApiServer.feedback.get(0).get("suggestion"));
		assertEquals(DEMO_UID, ApiServer.feedback.get(0).get("uid"));
	}

	/** Empty fields and a wrong password are refused; nothing opens. */
	@Test
	public void loginRefusals() {
		LoginActivity a = open(LoginActivity.class);
		click(a, R.id.login_button);
		waitForToast("手机号和密码不能为空!");
		type(a, R.id.login_mobile, DEMO_MOBILE);
		type(a, R.id.login_password, "wrong1");
		click(a, R.id.login_button);
		waitForToast("密码错误");
		assertNull(started(a));
		assertNull(a.getSharedPreferences("userID", 0).getString("userID", null));
	}

	/** A password failing the pattern gets no code; a wrong code is refused. */
	@Test
	public void registerRefusals() {
		Phone_Register r = open(Phone_Register.class);
		type(r, R.id.register_username, NEW_MOBILE);
		type(r, R.id.register_password, "123456");
		click(r, R.id.send_verification_code);
		waitForToast("密码必须是6-16位数字和字母组成");
		assertTrue(ApiServer.codes.isEmpty());
		type(r, R.id.register_password, "pass123");
		getCode(r, R.id.send_verification_code, NEW_MOBILE);
		type(r, R.id.input_verification_code, "9" + savedCode(r));
		click(r, R.id.user_register_agree);
		click(r, R.id.user_register_confirm);
		waitForToast("请输入正确的验证码");
		assertNull(user(NEW_MOBILE));
	}

	/** A code verifies only the number it was sent to, on either screen. */
	@Test
	public void codeVerifiesOnlyItsNumber() {
		Phone_Register r = open(Phone_Register.class);
		type(r, R.id.register_username, NEW_MOBILE);
		type(r, R.id.register_password, "pass123");
		getCode(r, R.id.send_verification_code, NEW_MOBILE);
		type(r, R.id.input_verification_code, savedCode(r));
		type(r, R.id.register_username, "13900000002");
		click(r, R.id.user_register_agree);
		click(r, R.id.user_register_confirm);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		PasswordRecovery a = open(PasswordRecovery.class);
		type(a, R.id.recovery_username, DEMO_MOBILE);
		type(a, R.id.recovery_input_verification_code, savedCode(a));
		type(a, R.id.recovery_register_password, "new456");
		type(a, R.id.recovery_register_confirm_password, "new456");
		click(a, R.id.user_register_confirm);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(user("13900000002"));
		assertEquals(DEMO_PASSWORD, user(DEMO_MOBILE).get("password"));
	}

	/** Mismatched new passwords and a wrong old password are refused. */
	@Test
	public void changePasswordRefusals() {
		loginDemo();
		ChangePasswordActivity c = open(ChangePasswordActivity.class);
		type(c, R.id.change_old_pwd, "wrong1");
		type(c, R.id.change_new_pwd, "xyz789");
		type(c, R.id.change_repeat_pwd, "xyz788");
		click(c, R.id.change_pwd_confirm);
		waitForToast("两次输入的密码不一致");
		type(c, R.id.change_repeat_pwd, "xyz789");
		click(c, R.id.change_pwd_confirm);
		waitForToast("原密码错误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(c.isFinishing());
		assertEquals(DEMO_PASSWORD, ApiServer.users.get(DEMO_UID).get("password"));
	}
}
