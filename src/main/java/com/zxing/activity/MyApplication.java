/*
 * Application subclass holding a user id set through setUserID.
 */
package com.zxing.activity;

import android.app.Application;

public class MyApplication extends Application {

	private String userID;

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
