/*
 * Loads the image named by the "path" extra, scaled to the screen size, and shows it. On confirm
 * it crops the largest centred square, saves it as a PNG under external storage and returns that
 * file's path in the "path" extra with RESULT_OK. Cancel returns RESULT_CANCELED.
 */
package com.example.sx_traffic_police;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import tortanix.ImageTools;

/**
 * 显示所选图片，确认后保存其居中的正方形部分作为头像
 */
public class ClipActivity extends Activity implements View.OnClickListener {
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		bitmap = ImageTools.convertToBitmap(getIntent().getStringExtra("path"), dm.widthPixels, dm.heightPixels);
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(bitmap);
		findViewById(R.id.clip_confirm).setOnClickListener(this);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_confirm:
			// The side is the shorter dimension and the offsets centre it: a 300×400 bitmap gives
			// size 300 and a crop starting at (0, 50).
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
					(bitmap.getHeight() - size) / 2, size, size);
			String dirPath = Environment.getExternalStorageDirectory() + "/TortaNix/cache/";
			// The millisecond timestamp keeps a new clip from overwriting an earlier one.
			String name = "clip_" + System.currentTimeMillis() + ".png";
			ImageTools.savePhotoToSDCard(square, dirPath, name);
			Intent data = new Intent();
			// dirPath ends with a slash, so joining gives the full path of the saved file.
			data.putExtra("path", dirPath + name);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.clip_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
