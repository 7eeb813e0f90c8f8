/*
 * Serializable event holding a send status code, 1 for SEND_SUCCESS or 2 for UPDATE_SUCCESS.
 */
package com.example.sx_traffic_police;

import java.io.Serializable;

public class AddCarEvent implements Serializable {
	public static final int SEND_SUCCESS = 1;// 发送成功
	public static final int UPDATE_SUCCESS = 2;

	public int SendStatus;

	public AddCarEvent(int status) {
		SendStatus = status;
	}

}
