/*
 * Holds the camera only while the activity is resumed, draws the preview into the SurfaceView once
 * both camera and surface exist, and tries to decode a QR code from every preview frame. Depending
 * on the flag extra, the first decoded text either opens GetInfoActivity or is returned to the
 * caller, and then the activity finishes.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.sx_traffic_police.GetInfoActivity;
import com.example.sx_traffic_police.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码：flag 为 myqr 时打开 GetInfoActivity，为 getinfo 时返回扫描结果
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set after the first decode so frames that arrive before finish takes effect are ignored.
	 */
	private boolean scanned;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// The surface may appear before or after onResume; whichever comes second attaches the
		// display, hence the checks here and in surfaceCreated.
		if (holder != null) {
			setDisplay();
		}
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		// The callback is cleared before release so no frame reaches a released camera; the null
		// lets surfaceCreated skip it.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void setDisplay() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			setDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (scanned) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Default preview frames are NV21, whose first width×height bytes are luminance, so the
		// whole frame from (0, 0) is used unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return;
		}
		scanned = true;
		String flag = getIntent().getStringExtra("flag");
		// With any other flag, or none, no result is set and the activity just finishes.
		if ("myqr".equals(flag)) {
			Intent intent = new Intent(this, GetInfoActivity.class);
			intent.putExtra("result", text);
			startActivity(intent);
		} else if ("getinfo".equals(flag)) {
			Intent intent = new Intent();
			intent.putExtra("otherresult", text);
			// The caller reads the text from the otherresult extra.
			setResult(RESULT_OK, intent);
		}
		finish();
	}
}
