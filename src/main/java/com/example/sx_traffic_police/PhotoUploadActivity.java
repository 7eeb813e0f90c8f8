/*
 * Lets the user photograph the required accident pictures with the system camera and hands their
 * file paths to UploadPhotoAsyncTask. onCreate saves the accNum extra in the "userInfo"
 * preferences. It then either shows a notice dialog (flag "SelectionAccidentVehiclesActivity") or
 * locks every slot that the "picinfo" extra does not name for retaking. Each camera tap calls
 * getCameraTempFile, which puts the slot tag between underscores in the output file name and
 * records it in origUri; onActivityResult splits that URI to find the slot, stores the path in
 * contentValues_piclist and shows a downsampled preview. upLoadPhoto starts the task only once all
 * eight slot keys are present in that map.
 */
package com.example.sx_traffic_police;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import asynctask.UploadPhotoAsyncTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUploadActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by every camera launch, so onActivityResult tells the slots apart by the file name in
	 * origUri, not by this code.
	 */
	private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;

	String FILENAMEDIR = "sxtrafficpolice";
	
	String IMAGE_FILE_DIR = "image";

	/**
	 * Ends with a separator so init can append IMAGE_FILE_DIR directly, giving <external
	 * storage>/sxtrafficpolice/image.
	 */
	private String path = Environment.getExternalStorageDirectory()+ File.separator + FILENAMEDIR + File.separator;

	/**
	 * Stays null when storage is not mounted or the root folder could not be made;
	 * getCameraTempFile then returns null.
	 */
	private File mImageDir;
	
	/**
	 * Maps the slot keys farview, midview, detailview, driverlicense, drivinglicense and add1 to
	 * add3 to captured file paths. upLoadPhoto checks only whether a key is present; an empty
	 * string marks a slot that needs no new photo.
	 */
	private ContentValues contentValues_piclist;

	private ImageView add1;

	private ImageView add2;

	private ImageView add3;

	private ImageView farview;

	private ImageView midview;

	private ImageView detailview;

	private ImageButton farview_del;

	private ImageButton midview_del;

	private ImageView driverlicense;

	private ImageView drivinglicense;

	private ImageButton detailview_del;

	/**
	 * Set by getCameraTempFile before each camera launch and kept across recreation. Only the
	 * latest capture is tracked, so one camera request can be in flight at a time.
	 */
	private Uri origUri;

	private Button photoupload;

	private ImageButton imageButton_back;
	
	/**
	 * Chooses between fresh-capture and re-upload mode in onCreate, and is sent as the last
	 * element of the upload array.
	 */
	private String activityFlag;

	private String accNum;

	private SharedPreferences sharedPreferences;

	private SharedPreferences.Editor editor;

	private TextView Fcheck;

	private TextView Mcheck;

	private TextView Dcheck;

	private TextView D1check;

	private TextView D2check;

	private TextView Acheck;//图片核查结果控件集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload);
		// Restores the pending capture path, because the activity can be destroyed while the
		// camera app is in front.
		if (savedInstanceState != null) {
			origUri = savedInstanceState.getParcelable("origUri");
		}

		// Prepares the image folder before any camera tap can ask getCameraTempFile for a file in
		// it.
		init();
		
		//取得用户登录界面任务
		Intent intentInfo = this.getIntent();
		// The check below calls equals on this value, so callers must always supply the "flag"
		// extra.
		activityFlag = intentInfo.getStringExtra("flag");
		accNum = intentInfo.getStringExtra("accNum");
		
		/* 储存事故编号 */
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// apply writes asynchronously; this class does not read the value back.
		editor = sharedPreferences.edit();
		editor.putString("accNum", accNum);
		editor.apply();
		
		Fcheck = (TextView) findViewById(R.id.farview_Check);
		Mcheck = (TextView) findViewById(R.id.midview_Check);
		Dcheck = (TextView) findViewById(R.id.detial_Check);
		D1check = (TextView) findViewById(R.id.driver_license_check);
		D2check = (TextView) findViewById(R.id.driving_license_check);
		Acheck = (TextView) findViewById(R.id.add_check);
		
		imageButton_back = (ImageButton) findViewById(R.id.photoupload_back);
		photoupload = (Button) findViewById(R.id.photoupload);
		add1 = (ImageView) findViewById(R.id.imageButton_add_1);
		add2 = (ImageView) findViewById(R.id.imageButton_add_2);
		add3 = (ImageView) findViewById(R.id.imageButton_add_3);
		farview = (ImageView) findViewById(R.id.imageButton_farview);
		midview = (ImageView) findViewById(R.id.imageButton_midview);
		detailview = (ImageView) findViewById(R.id.imageButton_detailview);
		farview_del = (ImageButton) findViewById(R.id.imageButton_farview_del);
		midview_del = (ImageButton) findViewById(R.id.imageButton_midview_del);
		driverlicense = (ImageView) findViewById(R.id.imageButton_driver_license);
		drivinglicense = (ImageView) findViewById(R.id.imageButton_driving_license);
		detailview_del = (ImageButton) findViewById(R.id.imageButton_detailview_del);
		
		add1.setOnClickListener(this);
		add2.setOnClickListener(this);
		add3.setOnClickListener(this);
		farview.setOnClickListener(this);
		midview.setOnClickListener(this);
		detailview.setOnClickListener(this);
		photoupload.setOnClickListener(this);
		farview_del.setOnClickListener(this);
		midview_del.setOnClickListener(this);
		driverlicense.setOnClickListener(this);
		drivinglicense.setOnClickListener(this);
		detailview_del.setOnClickListener(this);
		imageButton_back.setOnClickListener(this);
		
		// The supplementary slots start present with empty paths, which makes them optional for
		// upLoadPhoto. They have no delete button, so they stay present.
		contentValues_piclist = new ContentValues(8);
		contentValues_piclist.put("add1", "");
		contentValues_piclist.put("add2", "");
		contentValues_piclist.put("add3", "");

		
		//判断是否是主界面进行辅助拍摄界面
		if(!activityFlag.equals("SelectionAccidentVehiclesActivity")){
			String picinfo = intentInfo.getStringExtra("picinfo");
			//判断图片核查结果
			/*-------远景图片核查-----------*/
			if(picinfo.contains("picyuan")){
				Fcheck.setText("重新上传");
				Fcheck.setTextColor(Color.rgb(255, 0, 0));
				
			}else{
				Fcheck.setText("审核通过");
				Fcheck.setTextColor(Color.rgb(0, 0, 255));
				farview.setBackgroundResource(R.drawable.pass);
				farview.setClickable(false);
				farview_del.setClickable(false);
				contentValues_piclist.put("farview", "");
			}
			/*-------中景图片核查-----------*/
			if(picinfo.contains("piczhong")){
				Mcheck.setText("重新上传");
				Mcheck.setTextColor(Color.rgb(255, 0, 0));
				
			}else{
				Mcheck.setText("审核通过");
				Mcheck.setTextColor(Color.rgb(0, 0, 255));
				midview.setBackgroundResource(R.drawable.pass);
				midview.setClickable(false);
				midview_del.setClickable(false);
				contentValues_piclist.put("midview", "");
			}
			/*-------近景图片核查-----------*/
			if(picinfo.contains("picjin")){
				Dcheck.setText("重新上传");
				Dcheck.setTextColor(Color.rgb(255, 0, 0));
				
			}else{
				Dcheck.setText("审核通过");
				Dcheck.setTextColor(Color.rgb(0, 0, 255));
				detailview.setBackgroundResource(R.drawable.pass);
				detailview.setClickable(false);
				detailview_del.setClickable(false);
				contentValues_piclist.put("detailview", "");
			}
			/*-------驾驶证图片核查-----------*/
			if(picinfo.contains("jiashipic")){
				D1check.setText("重新上传");
				D1check.setTextColor(Color.rgb(255, 0, 0));
				
			}else{
				D1check.setText("审核通过");
				D1check.setTextColor(Color.rgb(0, 0, 255));
				driverlicense.setBackgroundResource(R.drawable.pass);
				driverlicense.setClickable(false);
				contentValues_piclist.put("driverlicense", "");
			}
			/*-------行驶证图片核查-----------*/
			if(picinfo.contains("xingshipic")){
				D2check.setText("重新上传");
				D2check.setTextColor(Color.rgb(255, 0, 0));
				
			}else{
				D2check.setText("审核通过");
				D2check.setTextColor(Color.rgb(0, 0, 255));
				drivinglicense.setBackgroundResource(R.drawable.pass);
				drivinglicense.setClickable(false);
				contentValues_piclist.put("drivinglicense", "");
			}
			/*-------补充图片核查-----------*/
			if(picinfo.contains("otherspic1") || picinfo.contains("otherspic2") || picinfo.contains("otherspic3") ){
				Acheck.setText("重新上传");
				Acheck.setTextColor(Color.rgb(255, 0, 0));
			}else{
				Acheck.setText("审核通过");
				Acheck.setTextColor(Color.rgb(0, 0, 255));
				add1.setBackgroundResource(R.drawable.pass);
				add1.setClickable(false);
				add2.setBackgroundResource(R.drawable.pass);
				add2.setClickable(false);
				add3.setBackgroundResource(R.drawable.pass);
				add3.setClickable(false);
			}
		}else{
			new AlertDialog.Builder(PhotoUploadActivity.this)
					.setTitle("温馨提示")
					.setMessage("如果发生以下状况，请直接拨打122\n1、汽车无号牌\n2、无驾驶证\n3、驾驶人有饮酒嫌疑")
					.setPositiveButton("下一步",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					}).show();
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// action_settings is consumed without doing anything.
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true only when the state is MEDIA_MOUNTED, so read-only or removed storage gives
	 * false.
	 */
	public boolean existSDCard(){
		if(Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)){  
             return true;  
        }else {  
             return false;  
        } 
	}
	
	/**
	 * mkdir makes just the last path level, so this returns false when a parent is missing. An
	 * existing path counts as success whether or not it is a directory.
	 */
	private boolean isFolderExists(String strFolder){
        File file = new File(strFolder);  
      
        if (!file.exists())   
        {  
              if (file.mkdir())  
              {  
                   return true;  
              }  
              else  
                   return false;  
         }  
         return true;  
    }

	/**
	 * Returns a File for path when it exists or can be made; otherwise it returns the dir passed
	 * in, which is null on the call from init.
	 */
	private File openDir(File dir, String path){
		if(isFolderExists(path)){
			dir = new File(path);
			return dir;  
		}
		return dir;
	}

	/**
	 * Makes the two levels in order: the root through the condition, then the image subfolder
	 * through openDir. The .nomedia marker tells the Android media scanner not to index the
	 * photos.
	 */
	private void init(){
		//创建图片目录
		if (existSDCard() && isFolderExists(path)) {  
            String mypath = path + IMAGE_FILE_DIR;   
           
            //初始化主目录  
            mImageDir = openDir(mImageDir, mypath);  
            
            File nomedia = new File(mImageDir, ".nomedia");  
            if(!nomedia.exists())  
            {  
                 try {  
                      nomedia.createNewFile();  
                 } catch (IOException e) {  
                      // A failure to create the marker is only logged; captures still proceed.
                      e.printStackTrace();  
                 }  
            }  
       }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written here and read back in onCreate, so a result arriving after recreation still
		// finds its file.
		outState.putParcelable("origUri", origUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No temp file was set for this capture, so there is no photo to take.
		if (origUri == null) {
			return;
		}
		System.out.println(":::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::" + origUri.toString());
		System.out.println(":::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::" + origUri.getPath());

		// Names have the form _<tag>_<timestamp>.png, so the piece after the first underscore of
		// the URI string is the slot tag. For example, a URI ending
		// "/image/_midview_<timestamp>.png" gives head[1] = "midview". This holds only while the
		// folder path itself has no underscore.
		String [] head = origUri.toString().split("_");

		System.out.println(origUri.toString());
		System.out.println(head[1]);
		
		// A cancelled or failed capture leaves the slot's entry and preview unchanged.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {  
		    // A retake overwrites the slot's earlier path in the map, so only the newest capture
		    // is uploaded.
		    if(head[1].equals("add1")){
		    	contentValues_piclist.put("add1", origUri.getPath());
		    	setPicToImageView(add1,origUri);
		    }else if(head[1].equals("add2")){
		    	contentValues_piclist.put("add2", origUri.getPath());
		    	setPicToImageView(add2,origUri);
		    }else if(head[1].equals("add3")){
		    	contentValues_piclist.put("add3", origUri.getPath());
		    	setPicToImageView(add3,origUri);
		    }else if(head[1].equals("farview")){
		    	contentValues_piclist.put("farview", origUri.getPath());
		    	setPicToImageView(farview,origUri);
		    }else if(head[1].equals("midview")){
		    	contentValues_piclist.put("midview", origUri.getPath());
		    	setPicToImageView(midview,origUri);
		    }else if(head[1].equals("detailview")){
		    	contentValues_piclist.put("detailview", origUri.getPath());
		    	setPicToImageView(detailview,origUri);
		    }else if(head[1].equals("driverlicense")){
		    	contentValues_piclist.put("driverlicense", origUri.getPath());
		    	setPicToImageView(driverlicense,origUri);
		    }else if(head[1].equals("drivinglicense")){
		    	contentValues_piclist.put("drivinglicense", origUri.getPath());
		    	setPicToImageView(drivinglicense,origUri);
		    }
		    
		 }
	}

	@SuppressLint("SimpleDateFormat")
	private Uri getCameraTempFile(String tag) {
		if (mImageDir != null && Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)){
			
			// Recreates the folder tree if it was removed after init.
			if(!mImageDir.exists()){
				mImageDir.mkdirs();
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(  
					"yyyyMMddHHmmss");  
			String timeStamp = dateFormat.format(new Date());
			String origFileName = "_"+tag+"_"+timeStamp + ".png"; 
			origUri = Uri.fromFile(new File(mImageDir,origFileName));
			
			
			
		}else{
			return null;
		}
		return origUri;
	}
	
	/**
	 * Checks the slots in a fixed order and toasts only the first missing one, so the user sees
	 * one gap at a time. The three supplementary checks share one message.
	 */
	public void upLoadPhoto(ContentValues contentValues){
		if(!contentValues.containsKey("farview")){
			Toast.makeText(PhotoUploadActivity.this, "还缺少远景图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
		}else{
			if(!contentValues.containsKey("midview")){
				Toast.makeText(PhotoUploadActivity.this, "还缺少中景图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
			}else{
				if(!contentValues.containsKey("detailview")){
					Toast.makeText(PhotoUploadActivity.this, "还缺少碰撞部位细节图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
				}else{
					if(!contentValues.containsKey("driverlicense")){
						Toast.makeText(PhotoUploadActivity.this, "还缺少驾驶证图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
					}else{
						if(!contentValues.containsKey("drivinglicense")){
							Toast.makeText(PhotoUploadActivity.this, "还缺少行车证图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
						}else{
							if(!contentValues.containsKey("add1")){
								Toast.makeText(PhotoUploadActivity.this, "还缺少补充图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
							}else{
								if(!contentValues.containsKey("add2")){
									Toast.makeText(PhotoUploadActivity.this, "还缺少补充图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
								}else{
									if(!contentValues.containsKey("add3")){
										Toast.makeText(PhotoUploadActivity.this, "还缺少补充图片，请拍摄后再上传",Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(PhotoUploadActivity.this, "准备上传",Toast.LENGTH_SHORT).show();
										// Positional layout the task receives: accNum, then the
										// five main paths, then the three supplementary paths,
										// which are empty when not taken or already passed, then
										// activityFlag.
										String [] picinfo  = new String[10];
										picinfo[0] = accNum;
										picinfo[1] = contentValues.getAsString("farview");
										picinfo[2] = contentValues.getAsString("midview");
										picinfo[3] = contentValues.getAsString("detailview");
										picinfo[4] = contentValues.getAsString("driverlicense");
										picinfo[5] = contentValues.getAsString("drivinglicense");
										picinfo[6] = contentValues.getAsString("add1");
										picinfo[7] = contentValues.getAsString("add2");
										picinfo[8] = contentValues.getAsString("add3");
										picinfo[9] = activityFlag;
										new UploadPhotoAsyncTask(PhotoUploadActivity.this).execute(picinfo);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the photo's bounds first with inJustDecodeBounds, then decodes it at inSampleSize 4,
	 * which divides each side by four. A 4000x3000 capture becomes about 1000x750 pixels, using a
	 * sixteenth of the memory.
	 */
	private void setPicToImageView(ImageView imageView,Uri origUri) {  
		int imageViewWidth = imageView.getWidth();  
		int imageViewHeight = imageView.getHeight();  
		BitmapFactory.Options opts = new BitmapFactory.Options();  
		opts.inJustDecodeBounds = true;  
		BitmapFactory.decodeFile(origUri.getPath(), opts);  
		int photoWidth =  opts.outWidth;  
		int photoHeight = opts.outHeight;  
		int scaleFactor = Math.max(imageViewWidth / photoWidth, imageViewHeight / photoHeight);  
		opts.inSampleSize = 4;  
		opts.inPurgeable = true;  
		opts.inJustDecodeBounds = false;  
		Bitmap regularBitmap = BitmapFactory.decodeFile(origUri.getPath(), opts);  

		int maxMemory = (int) Runtime.getRuntime().maxMemory();  
		System.out.println(maxMemory);
		imageView.setImageBitmap(regularBitmap);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoupload_back:
			finish();
			break;
		case R.id.imageButton_farview:
			final Intent intent_farview = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        // getCameraTempFile must run before startActivityForResult so that origUri names this
	        // slot when the result returns.
	        intent_farview.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("farview"));  
	        startActivityForResult(intent_farview, REQUEST_CODE_GETIMAGE_BYCAMERA); 
			break;
		case R.id.imageButton_farview_del:
			// Deleting removes the key, not just the path, so upLoadPhoto reports this slot as
			// missing again. A passed slot's delete button is unclickable, so its entry stays.
			farview.setImageResource(R.mipmap.photoupload_add);
			if(contentValues_piclist.containsKey("farview")){
				contentValues_piclist.remove("farview");
			}
			break;
		case R.id.imageButton_midview:
			final Intent intent_midview = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        intent_midview.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("midview"));  
	        startActivityForResult(intent_midview, REQUEST_CODE_GETIMAGE_BYCAMERA); 
			break;
		case R.id.imageButton_midview_del:
			midview.setImageResource(R.mipmap.photoupload_add);
			if(contentValues_piclist.containsKey("midview")){
				contentValues_piclist.remove("midview");
			}
			break;
		case R.id.imageButton_detailview:
			final Intent intent_detailview = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        intent_detailview.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("detailview"));  
	        startActivityForResult(intent_detailview, REQUEST_CODE_GETIMAGE_BYCAMERA);
			break;
		case R.id.imageButton_detailview_del:
			detailview.setImageResource(R.mipmap.photoupload_add);
			if(contentValues_piclist.containsKey("detailview")){
				contentValues_piclist.remove("detailview");
			}
			break;	
		// The licence slots have no delete button; a new capture overwrites their path.
		case R.id.imageButton_driver_license:
			final Intent intent_driverlicense = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        intent_driverlicense.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("driverlicense"));  
	        startActivityForResult(intent_driverlicense, REQUEST_CODE_GETIMAGE_BYCAMERA); 
			break;
		case R.id.imageButton_driving_license:
			final Intent intent_drivinglicense = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        intent_drivinglicense.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("drivinglicense"));  
	        startActivityForResult(intent_drivinglicense, REQUEST_CODE_GETIMAGE_BYCAMERA); 
			break;
		case R.id.imageButton_add_1:
			final Intent intent_add1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        intent_add1.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("add1"));  
	        startActivityForResult(intent_add1, REQUEST_CODE_GETIMAGE_BYCAMERA); 
			break;
		case R.id.imageButton_add_2:
			final Intent intent_add2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        intent_add2.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("add2"));  
	        startActivityForResult(intent_add2, REQUEST_CODE_GETIMAGE_BYCAMERA); 
			break;
		case R.id.imageButton_add_3:
			final Intent intent_add3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        intent_add3.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile("add3"));  
	        startActivityForResult(intent_add3, REQUEST_CODE_GETIMAGE_BYCAMERA); 
			break;
		case R.id.photoupload:
			// Passes the shared map, so whatever captures and deletes have done so far decides
			// what is checked.
			upLoadPhoto(contentValues_piclist);
			break;
		default:
			break;
		}
	}
}
