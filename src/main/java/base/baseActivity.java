/*
 * Hosts a ptsWebView page that can ask for a picture from the gallery or the camera, and hands the
 * chosen file's path to HttpMultipartPost for upload. The page's JSON is kept in jsonString and
 * supplies the thumbnail width and height plus the names of JavaScript callbacks. The cancel
 * function runs when the chooser or picker is cancelled. The success function runs with postname
 * when MainHandler receives what 0.
 */
package base;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.widget.Toast;

import com.example.testptstool.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zalneTec.ptsWebView;

//把读取相册和拍照加进来，并把图片上传
public class baseActivity extends Activity implements ptsWebView.ptsWebViewDelegate{
	ptsWebView webview;
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	public static MainHandler mainHandler;
	private HttpMultipartPost post;
	/**
	 * Holds the JSON of the latest page action. The dialog's cancel button, onActivityResult,
	 * sendBitmapData and MainHandler all parse it again later.
	 */
	String jsonString;
	static String postname;
	private Uri mCameraPicture = null;
	private Context context;
	private String[] items = new String[] { "相册", "拍照" };
	 AlertDialog.Builder dialog;
	/**
	 * Shows the chooser dialog for any message, whatever its what value. ptsWebViewAction posts
	 * here rather than calling showDialog directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showDialog();

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_main);
		mainHandler = new MainHandler();
		dialog = new AlertDialog.Builder(this);
		dialog.setTitle("选择图片");
		// Item 0 opens the gallery picker and item 1 starts the camera, which writes to
		// mCameraPicture. Both results return to onActivityResult, keyed by these request codes.
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0: //相册
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
					break;
				case 1: //拍照
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, mCameraPicture);
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
					break;
				}
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//处理取消
				try {
					// Calls the page function named under the cancel key. For example, cancel set
					// to onCancel produces javascript:onCancel().
					JSONObject object = new JSONObject(jsonString);
					Log.e("devlog", jsonString);
					webview.loadUrl("javascript:"+object.getString("cancel")+"()");
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
		 
		 // With no url extra, the activity closes before touching the photo path or the web view.
		 String url =this.getIntent().getStringExtra("url");  
		 if(url == null){  
             finish();  
             return;
         } 
		 // Must run before the camera item can be clicked, since the capture intent reads
		 // mCameraPicture at click time.
		 initPhotoPath();
		 webview = this.findViewById(R.id.webview);
		 webview.delegate=this;
		 webview.loadUrl(url);
		 
	}
	private void initPhotoPath(){
		if (hasSdcard()) {
			mCameraPicture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp01.jpg"));
		} else {
			mCameraPicture = Uri.fromFile(new File(Environment.getRootDirectory(), "temp01.jpg"));
		}
	}
	private boolean hasSdcard(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	private void showDialog()
	{
		Log.e("devlog", "图片提示");
    	dialog.show();
   }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result other than RESULT_CANCELED counts as a pick. A cancel calls the page's cancel
		// function instead.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE://读相册
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				String path;
				try{        
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
					sendBitmapData(path);
				}catch (Exception e) { 
				    //根据Uri路径直接传参 
					 path = uri.toString().replace("file://","");
					 sendBitmapData(path);
				    Log.e("错误","1:"+uri.toString());
				    Log.e("错误","2:"+MediaStore.Images.Media.DATA);
				}  
				break;
			case CAMERA_REQUEST_CODE:
				// The camera result carries no path, because the photo was written to the file
				// given in EXTRA_OUTPUT.
				sendBitmapData(mCameraPicture.getPath());
				break;
			default:break;
			}
		}else{
			try {
				JSONObject object = new JSONObject(jsonString);
				webview.loadUrl("javascript:"+object.getString("cancel")+"()");
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 生成缩略图并上传图片文件
	 */

	public void sendBitmapData(String path){
		// The page JSON must hold integer width and height, or getInt throws and nothing is
		// uploaded. The scaled JPEG is written into stream, but the upload receives only the
		// original path, and only when that file exists.
		try{
			//从网页传来的数据中拿宽度高度
			JSONObject object = new JSONObject(jsonString);
			int width = object.getInt("width");
		    int height = object.getInt("height");
		  //这个方法就是采集图片并缩放
			Bitmap bmp = getThumbnail(baseActivity.this, path, width, height);
			//创建一个ByteArrayOutputStream 对象
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			//压缩bmp到stream中
			if (bmp != null) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			}
			//测试一下图片地址
			Log.e("devlog",path);
			File file = new File(path);
			if (file.exists()) {
				 post = new HttpMultipartPost(context, path);
				 post.execute();
			}else{
				Toast.makeText(context, "文件不存在!", Toast.LENGTH_LONG).show();
			}	
		}catch(Exception e){
			e.printStackTrace();
			Log.e("devlog", "有异常");
		}

	}  
	/**
	 * Scales and centre-crops the decoded file to width by height. Returns null when the file
	 * cannot be opened.
	 */
	public Bitmap getThumbnail(Context context, String imagePath, int width, int height) {

		Bitmap bitmap = null;
		try {
			InputStream input = new FileInputStream(new File(imagePath));
			BitmapDrawable tempBitmap = new BitmapDrawable(input);
			bitmap = ThumbnailUtils.extractThumbnail(tempBitmap.getBitmap(), width, height);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	public void ptsWebViewAction(Map<String, String> map) {
		// Stores the payload for the later steps. The chooser is shown only when success equals
		// photoSueccess; optString gives an empty string for a missing key, so other actions are
		// just stored.
		jsonString = map.get("data");
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String success = jsonObject.optString("success");
			Log.v("devlog", jsonString+"");
			Log.v("devlog",success+"");
			if (success.equals("photoSueccess")) {
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}				
	}
	/**
	 * Message what 0 calls the page's success function with postname quoted. For example, success
	 * done and postname a.jpg give javascript:done('a.jpg'). Other codes are ignored.
	 */
	public class MainHandler extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				 Log.e("devlog", "图片地址："+postname);
				try {
					JSONObject object = new JSONObject(jsonString);
					webview.loadUrl("javascript:"+object.getString("success")+"('"+postname+"')");
				} catch (JSONException e) {
					e.printStackTrace();
				}				  
				break;
			}
		}
	}
}
