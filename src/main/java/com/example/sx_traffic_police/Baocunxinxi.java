/*
 * Serializable event holding a send status code, where SEND_SUCCESS is 1.
 */
package com.example.sx_traffic_police;

import java.io.Serializable;

public class Baocunxinxi implements Serializable {
	public static final int SEND_SUCCESS = 1;// 发送成功
	
	public int SendStatus;

	public Baocunxinxi(int status) {
		SendStatus = status;
	}

}
