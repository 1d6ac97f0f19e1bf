/*
 * Hosts a ptsWebView that loads index.html and lets its page request a picture. The view calls
 * ptsWebViewAction with a JSON string, which is kept in jsonString and passed through a Handler
 * that shows the gallery/camera chooser. The chosen activity's result is turned into a file path,
 * and sendBitmapData scales that file, JPEG- and Base64-encodes it, then runs the JSON's success
 * function in the page. Cancelling the dialog or the activity runs the JSON's cancel function
 * instead. Every callback reads its names from jsonString, so it must be set first.
 */
package com.example.testptstool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.pgyersdk.crash.PgyCrashManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

import zalneTec.ptsWebView;

public class MainActivity extends Activity implements ptsWebView.ptsWebViewDelegate
{
	
	ptsWebView webview ;
	private Uri mCameraPicture = null;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * The order matters: click index 0 is the gallery and 1 is the camera, matching the switch in
	 * showDialog.
	 */
	private String[] items = new String[] {"相册","拍照"};

	
	public static String endString = "index.html";
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PgyCrashManager.register(this);
		// The camera output Uri is set before any dialog can open, because the capture intent and
		// the CAMERA_REQUEST_CODE result both read mCameraPicture.
		initPhotoPath();
		
		webview = findViewById(R.id.webview);
		// 设置回调代理
		webview.delegate = this;

		// 加载首页
		webview.loadUrl("index.html");
	}
	
	
	/**
	 * Shows the picker for any message, whatever its what value; ptsWebViewAction sends 1.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showDialog();
		}
	};
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes Back, so the key never finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 屏蔽返回键
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	//=============照相处理=====================
	private void initPhotoPath()
	{
		if (hasSdcard())
		{
			mCameraPicture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp01.jpg"));
		}
		else
		{
			mCameraPicture = Uri.fromFile(new File(Environment.getRootDirectory(),"temp01.jpg"));
		}
	}
	
	private boolean hasSdcard()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		
		return false;
	}
	
	private void showDialog()
	{
		new AlertDialog.Builder(this)
		.setTitle("选择图片")
		.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0: // 从相册选择
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1: // 从相机选择
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicture);
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// cancel names a page function; with cancel "onCancel" the page runs "onCancel()".
				// A null jsonString or a missing key only prints the exception.
				try {
					//解析json串
					JSONObject object = new JSONObject(jsonString);
					Log.e("zhang", jsonString);
					
					webview.loadUrl("javascript:" + object.getString("cancel")+"("+")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result from either request reports cancel to the page, and data is not read.
		if (resultCode == RESULT_CANCELED) {
			try {
				//解析json串
				JSONObject object = new JSONObject(jsonString);
				
				webview.loadUrl("javascript:" + object.getString("cancel")+"()");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				try {
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					sendBitmapData(path);
				} catch (Exception e) {
					//根据Uri路径直接传参
					sendBitmapData(uri.toString().replace("file://",""));
				}
				break;
			case CAMERA_REQUEST_CODE:
				// The camera wrote to mCameraPicture, so that path is used and data is not read.
				sendBitmapData(mCameraPicture.getPath());
				break;
			default:
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把界面选择后返回的绝对路径数据进行解析转成BASE64格式数据
	 */
	public void sendBitmapData(String selectedPhotoPath){
		try {
			//解析json串
			JSONObject object = new JSONObject(jsonString);
			
			//获取宽高
			int width = object.getInt("width");
			int height = object.getInt("height");
			
			//压缩处理, 得到最终需要的data数据
			Bitmap bmp = getThumbnail(MainActivity.this, selectedPhotoPath, width, height);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			
			//将byte[]用base64转成string
			String fileString = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			Log.e("zhang", fileString);
			// With success "onImage", the page runs onImage('<base64>').
			webview.loadUrl("javascript:" + object.getString("success")+"('"+fileString+"')");
			Log.e("zhang", "没有异常");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("zhang", "有异常");
		}
	}
	public Bitmap getThumbnail(Context context, String imagePath, int width, int height) {
		Bitmap bitmap = null;
		InputStream stream;
		try {
			// An IOException leaves bitmap null, so compress in sendBitmapData throws and is
			// caught there.
			stream = new FileInputStream(new File(imagePath));
			BitmapDrawable drawable = new BitmapDrawable(stream);
			bitmap = ThumbnailUtils.extractThumbnail(drawable.getBitmap() ,width, height);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	//=============end 照相处理================
	
	//从ptsWebViewDelegate收到的委托操作与方法
		/** 从JS端获取传递过来的json串 */
		String jsonString = null;
		@Override
		public void ptsWebViewAction(Map<String, String> map) {
			// Replaces any earlier request's JSON; width, height, success and cancel are read from
			// it later.
			jsonString = map.get("data");
			handler.sendEmptyMessage(1);
		}
		
		
}
