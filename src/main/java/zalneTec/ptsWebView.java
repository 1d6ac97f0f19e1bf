/*
 * Shows app HTML pages that are first copied from the APK assets to external storage, and lets
 * their JavaScript reach native actions by name. The constructor reads config.json to build
 * rootPath, copies the html assets on first run, and registers the view itself as the JS bridge.
 * loadUrl turns bare page names into file URLs under rootPath and records the current URL in
 * rooturl and MainActivity.endString, which onKeyDown later reads. It also sets the remote flag,
 * and ptsWebViewAction refuses every call while that flag is set. Dialogs, intents and finishes
 * cast delegate to Activity, so delegate must be an Activity implementing ptsWebViewDelegate
 * before any of these run.
 */
package zalneTec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import base.baseActivity;

import com.example.testptstool.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class ptsWebView extends WebView {
	
	
	/**
	 * Holds the "new" field of the last win_open call; the value "1" also stores "yes" under
	 * user_kclose, and win_close reads that stored value.
	 */
	private String kclose="0";

	/**
	 * Absolute path: the external storage directory, then "/", then appPath; it is the base for
	 * page files, body.html and saved images.
	 */
	private String rootPath;
	/**
	 * The config value rootFilePath with "/.nomedia" appended, e.g. "shop" becomes
	 * "shop/.nomedia"; loadHtmlString uses it relative to /sdcard/.
	 */
	private String appPath;
	/* 远程页面不能调用 JS 接口 */
	private volatile boolean remote = false;
	
	
	/**
	 * Static, so each new view overwrites it with its own context; it is used for
	 * SharedPreferences and the clipboard.
	 */
	static Context mContext;
	
	/**
	 * Gets the JS actions this class does not handle itself, and is cast to Activity for intents,
	 * dialogs and finish().
	 */
	public ptsWebViewDelegate delegate;
	
	@SuppressLint("NewApi")
	public ptsWebView(Context context, AttributeSet attrs) {
		
		
		super(context, attrs);
		
		
		
		
		// All setup shares one try, so a missing config.json, a missing key or a failed copy stops
		// the remaining steps; rootPath may then stay null and the JS bridge stays unregistered.
		try{
		mContext = context;
		/* 起用JS */
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			// Only available from API 16, so file pages on older devices keep the default
			// cross-origin limits.
			webSettings.setAllowUniversalAccessFromFileURLs(true); 
		}
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages can detect this host by looking for the appended marker in navigator.userAgent.
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " ptsWebView Android 1.0");
		setWebChromeClient(new myChromeClient());
		setWebViewClient(new myWebViewClient()); 

		/* 读取配置 */
		AssetManager am = getResources().getAssets();
		InputStream input = am.open("config.json");
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[4096];
		for (int n; (n = input.read(b)) != -1;) {
			// Each chunk is decoded on its own with the platform default charset.
			out.append(new String(b, 0, n));
		}
		input.close();

		JSONObject json = new JSONObject(out.toString());
		appPath= json.getString("rootFilePath")+"/.nomedia";
		rootPath=Environment.getExternalStorageDirectory().getPath() + "/" + appPath;

		/* 判断目录 是否存在 */
		File htmlDir=new File(rootPath+"/html");
		// The copy runs only while rootPath/html is missing, so once it exists, changed assets in
		// the APK are not copied again.
		if (!htmlDir.exists()){
		/* 复制文件 到SD卡 */
		ptsFile.copyAssets(context,"html", rootPath);
		}

		// Page script calls it as window.ptsWebViewAction.ptsWebViewAction(name, base64Data).
		addJavascriptInterface(this, "ptsWebViewAction");
		}
		catch(Exception e){
			System.out.println("error: ptsWebView");
		}
	

	}
	
	/* 载入HTML */
	@SuppressLint("SdCardPath")
	public void loadHtmlString(String html){
		try{
		// A fragment without <head> is placed into the body.html template in place of
		// <!--homeContent-->; a full document is loaded unchanged.
		if(html.indexOf("<head>")==-1){
			InputStream ins = new FileInputStream(rootPath+"/body.html");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = ins.read(b)) != -1;) {
				out.write(b, 0, n);
			}
			ins.close();

			html=out.toString("UTF-8").replace("<!--homeContent-->",html);
		}

		// Content loaded from a string counts as local, so the JS bridge is enabled again.
		remote = false;
		// The base URL makes relative links in the string resolve against the copied files under
		// /sdcard/appPath/.
		loadDataWithBaseURL( "file:///sdcard/"+appPath+"/", html, "text/html", "utf-8",null);
		}
		catch(Exception e){
			System.out.println("找不到body文件");
		
		}
	}
	
	
	/* 浏览的HTML */
	@Override
	public void loadUrl(String url) {
	 // Login pages get the stored name and password added so the page can fill them in; e.g. name
	 // "a" and pass "b" turn "login_s.html" into "login_s.html?name=a&password=b". An empty stored
	 // name leaves the URL unchanged.
	 if(url.equals("login_s.html")){
         //取得商家
         SharedPreferences userInfo = mContext.getSharedPreferences("user_info_s", Context.MODE_PRIVATE);
         String username = userInfo.getString("name", "");
         String pass = userInfo.getString("pass", "");
         if(!username.equals("")){
             url+="?name="+username+"&password="+pass;
         }
     }
     if(url.equals("login_k.html")){
         //取得快递
         SharedPreferences userInfo = mContext.getSharedPreferences("user_info_k", Context.MODE_PRIVATE);
         String username = userInfo.getString("name", "");
         String pass = userInfo.getString("pass", "");
         if(!username.equals("")){
            url+="?name="+username+"&password="+pass;
         }
     }
	    try {
	        //保存商家
            String[] urlParts=url.split("\\?");
            if(urlParts[0].equals("s_index.html"))
            	{
            	// Assumes the query order is something&name=...&password=..., e.g.
            	// "s_index.html?t=1&name=a&password=b" saves a/b. With no query or fewer than
            	// three parameters, the array access throws, the catch swallows it, and nothing is
            	// saved.
            	String[] params=urlParts[1].split("\\&"); 
                String username=params[1].replace("name=", "");
                String password=params[2].replace("password=", "");
                Log.e("内容","A:"+params[1]);
                Log.e("内容","A:password=***");
                
                SharedPreferences userInfo_s = mContext.getSharedPreferences("user_info_s", Context.MODE_PRIVATE);
                // Each value is committed on its own, so the name can be saved even if the
                // password write fails.
                userInfo_s.edit().putString("name", username).commit();
                userInfo_s.edit().putString("pass", password).commit();
                Log.e("地址","商家帐号");
            	
            	}
            //保存快递
            if(urlParts[0].equals("k_expresslist.html"))
        	{
        	String[] params=urlParts[1].split("\\&"); 
            String username=params[1].replace("name=", "");
            String password=params[2].replace("password=", "");
            Log.e("内容","B:"+params[1]);
            Log.e("内容","B:password=***");
            SharedPreferences userInfo_k = mContext.getSharedPreferences("user_info_k", Context.MODE_PRIVATE);
            userInfo_k.edit().putString("name", username).commit();
            userInfo_k.edit().putString("pass", password).commit();
            Log.e("地址","快递帐号");
        	}
        } catch (Exception e) {
        }
	    
	    // the query part may carry the password, so only the page is logged
	    Log.e("地址", "AA="+url.split("\\?")[0]+"||"+rootPath);
		// The full URL, query included, is kept; onKeyDown cuts the query off to find the current
		// page.
		rooturl=url;
		MainActivity.endString=url;
		// javascript: URLs leave remote as it was, so running script does not change whether the
		// bridge is enabled.
		if (!url.startsWith("javascript:")) {
			// Any URL that contains "http" anywhere counts as remote.
			remote = url.indexOf("http") != -1;
		}
		super.loadUrl((url.indexOf("http") == -1 && url.indexOf("javascript") == -1) ? "file:///" + rootPath + "/" + url : url);
	}
	
	/* JS 接口 */
	@JavascriptInterface
	public void ptsWebViewAction(String FunName, String data) {
	// Bridge calls arrive on a WebView background thread; remote is volatile so this check sees
	// the latest value written by the UI thread.
	if (remote) {
		return;
	}
	// Any exception, whether bad base64, bad JSON, a null delegate or a failed cast, is swallowed,
	// and the page gets no error.
	try {

		if ("k_qrcode".equals(FunName)) {//二维码
			Log.v("显示", "----二维码--------");
			
		} else if ("win_tel".equals(FunName)) {//打电话
			
			
			Activity activity = (Activity) delegate;
						
			// Every action sends its payload base64-encoded; here it decodes to the phone number.
			final String newData = new String( Base64.decode(data, Base64.DEFAULT));
			Log.e("显示", "----打电话--------" + newData);
			try {
				if (!newData.equals("")) {
					// ACTION_CALL dials directly, with no dialer screen, and needs the CALL_PHONE
					// permission; if the start fails, the error is ignored.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + newData));
					activity.startActivity(intent);
				}
			} catch (Exception e) {
			}
			
		} else if ("win_copy".equals(FunName)) {//复制
				String newData = new String( Base64.decode(data, Base64.DEFAULT));
				copy(newData,mContext);
		} else if ("win_print".equals(FunName)) {//打印
			
			Activity activity = (Activity) delegate;
						
			String newData = new String( Base64.decode(data, Base64.DEFAULT));
			JSONObject json = new JSONObject(newData);
			String  d=json.optString("d");
			String  we=json.optString("we");
			String  key=json.optString("key");
			Log.e("ptsLog", "打印:"+key+"--"+d);
			// The key field picks the print screen: "0" opens OrderActivity, and any other value,
			// including a missing key ("" from optString), opens OrderActivitys.
			if(key.equals("0")){ 
			    Intent intent = new Intent(activity,OrderActivity.class); 
                intent.putExtra("d",d);
                intent.putExtra("we",we); 
			    activity.startActivity(intent);
			 }else{
			     Intent intent = new Intent(activity,OrderActivitys.class); 
			     intent.putExtra("d",d);
                 intent.putExtra("we",we); 
                 activity.startActivity(intent);
			 }
			
		} else if ("bcImageCache".equals(FunName)) {//保存图片
			
			String newData = new String( Base64.decode(data, Base64.DEFAULT));
			JSONObject json = new JSONObject(newData); 
            String path = json.getString("path");
            // Drops the first 22 characters, so baseData must carry a prefix of exactly that
            // length before the base64 payload; a shorter string throws.
            String imgData = json.getString("baseData").substring(22);

			if(!path.equals("") && !imgData.equals("")){
			// The relative path is rebuilt under rootPath, e.g. "img/a/b.png" gives directory
			// rootPath/img/a and file rootPath/img/a/b.png.
			StringBuffer newPath=new StringBuffer(rootPath);
			String iArray[]= path.split("/");
			int count=iArray.length - 1 ;
			for(int i=0;i<count;i++){
				newPath.append("/"+iArray[i]); 
			}
			File dir = new File(newPath.toString());
			newPath.append("/"+iArray[count]);

			// The directory is created and the file written only when the canonical target lies
			// under rootPath.
			if(isInsideRoot(new File(newPath.toString()))){
			dir.mkdirs();

			FileOutputStream fput = new FileOutputStream(newPath.toString());
			fput.write(Base64.decode(imgData, Base64.DEFAULT));
			fput.close();
			}
			
			}
			
			
		} else if ("win_open".equals(FunName)) {//打开网页
		    
		    String newData = new String( Base64.decode(data, Base64.DEFAULT));
		    JSONObject json = new JSONObject(newData);
		    String  url=json.optString("url");
		   
		    kclose=json.optString("new");
		    if(kclose.equals("1")){
		        SharedPreferences userInfo_c = mContext.getSharedPreferences("user_kclose", Context.MODE_PRIVATE);
		        userInfo_c.edit().putString("kclose", "yes").commit();
		    }

		    Log.e("ptsLog", "地址:"+newData);
		    Log.e("ptsLog", "退出:"+kclose);
		    
		    if (url != null){
		    Activity activity = (Activity) delegate;
		       // k_qrcode.html is never opened as a new screen, but close can still finish the
		       // current one.
		       if(!url.equals("k_qrcode.html")){

	                    Intent intent = new Intent(activity, baseActivity.class);
	                    intent.putExtra("url", url);
	                    activity.startActivity(intent);
		        }
		       Log.e("ptsLog", "链接:"+url);
			// With close true, the current activity finishes after the new one is started, so the
			// new page replaces it.
			if(json.optBoolean("close")){

			    activity.finish();
	        }
            }

		} else if ("win_close".equals(FunName)) {//关闭当前页面
		    
		    Activity activity = (Activity) delegate;
	        // After finishing, a stored "yes" (set by win_open with new=1) opens index.html in a
	        // new baseActivity and resets the flag to "no"; any other value just finishes.
	        activity.finish();
	        SharedPreferences userInfo_c = mContext.getSharedPreferences("user_kclose", Context.MODE_PRIVATE);
	        String ukclose = userInfo_c.getString("kclose", "");
	         Log.e("ptsLog", "链接AAA"+ukclose);
	        if(ukclose.equals("yes")){
	            //删除是否可以退出
	           
	            Intent intent = new Intent(activity, baseActivity.class);
	            intent.putExtra("url", "index.html");
	            activity.startActivity(intent);
	            
	            SharedPreferences userInfo = mContext.getSharedPreferences("user_kclose", Context.MODE_PRIVATE);
		        userInfo.edit().putString("kclose", "no").commit();
		        Log.e("ptsLog", "链接BBB"+kclose);
		        
		            
	        }else{
	       
		    activity.finish();
	           
	        }
	        

		} else if ("photoSelect".equals(FunName)) {

			// Unlike the generic branch, this sends no funName key and does not check delegate for
			// null.
			Map<String, String> map = new HashMap<String , String>();
			map.put("data", new String( Base64.decode(data, Base64.DEFAULT)));
			delegate.ptsWebViewAction(map);
		} else {

			// Every other action name goes to the delegate, together with the decoded payload.
			if (delegate != null) {

				Map<String, String> map = new HashMap<String , String>();
				map.put("funName", FunName);
				map.put("data", new String( Base64.decode(data, Base64.DEFAULT)));
				delegate.ptsWebViewAction(map);
			}

		}
	}catch(Exception e){}
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The separator is appended so that a sibling such
	 * as rootPath + "x", or rootPath itself, does not match.
	 */
	private boolean isInsideRoot(File file) throws IOException {
		String base = new File(rootPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	// JS回调代理
	public interface ptsWebViewDelegate {
		/**
		 * The map holds "data" (decoded payload) and, for generic actions, "funName".
		 */
		public void ptsWebViewAction(Map<String, String> map);
	}

	
	/**
	 * Uses the legacy text ClipboardManager and copies trimmed text.
	 */
	public static void copy(String content, Context context)   
	 {  
	     // 获得系统剪贴板   
	     ClipboardManager clipboard = (ClipboardManager) context  
	             .getSystemService(Context.CLIPBOARD_SERVICE);   
	     // 将文本内容放到系统剪贴板里。   
	    clipboard.setText(content.trim());   
	 }
	
	/**
	 * The last URL given to loadUrl; it stays null until the first call.
	 */
	private String rooturl;

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean handled; 
		String page = "";
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			
			// 返回键退出


			try{
				// Cuts the query off, e.g. "s_index.html?a=1" gives page "s_index.html". Without a
				// "?", indexOf returns -1, substring throws, and page stays "".
				String query = rooturl.substring(rooturl.indexOf("?"),rooturl.length());
			    page = rooturl.replace(query,"");
				
			}catch(Exception e){}

			// The home page uses the press-twice-to-exit flow, and only the two account home pages
			// ask before leaving.
			if(MainActivity.endString.equals("index.html"))
		{
			   this.exit();
		}else if(page.equals("k_expresslist.html"))
		{
		    Log.e("地址", "页面1:"+page);    		
		    this.confirmLeave();
		}else if(page.equals("s_index.html"))
		{
		    Log.e("地址", "页面2:"+page);    		
		    this.confirmLeave();
		}
		
		else{
			
			Activity activity = (Activity) delegate;
			 activity.finish();
			 // Leaving a login page sets MainActivity.endString back to "index.html", so a Back
			 // press on the screen below is treated as the home page.
			 if(rooturl.split("\\?")[0].equals("login_s.html")){
			 	MainActivity.endString="index.html";
			 }
			 if(rooturl.split("\\?")[0].equals("login_k.html")){
			 	MainActivity.endString="index.html";
			 }
			
		}
		
	    Log.e("地址", "页面:"+page);    		
		// Back is always consumed here, so WebView history is never used.
		handled = true; 
		} else { 
		handled = super.onKeyDown(keyCode, event); 
		}
		return handled; 
		} 

	
	
	
	
	

	// 点击exit 执行退出操作.  
	private static boolean isExit = false; 
	/**
	 * Confirming finishes the activity and then ends the whole process with System.exit(0).
	 */
	public void confirmExit(){
		Activity activity = (Activity) delegate;
		 new AlertDialog.Builder(activity)  
		  .setTitle("提示")  
		  .setIcon(android.R.drawable.ic_dialog_alert)  
		  .setMessage("是否要退出掌上菜商家版？")  
		  .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			  
		   @Override  
		   public void onClick(DialogInterface dialog, int which) {    
			   activity.finish(); 
				System.exit(0);
		   }  
		  })  
		  .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		    
		   @Override  
		   public void onClick(DialogInterface dialog, int which) {  
		    dialog.dismiss();  
		   }  
		  }).show(); 
	}
	
	
	/**
	 * Confirming only finishes this activity; the process keeps running.
	 */
	public void confirmLeave(){                		
	    Activity activity = (Activity) delegate;
        new AlertDialog.Builder(activity)  
         .setTitle("提示")  
         .setIcon(android.R.drawable.ic_dialog_alert)  
         .setMessage("是否要退出管理？")  
         .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
             
          @Override  
          public void onClick(DialogInterface dialog, int which) {    
              activity.finish();
          }  
         })  
         .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
           
          @Override  
          public void onClick(DialogInterface dialog, int which) {  
           dialog.dismiss();  
          }  
         }).show();
    }
	
	/**
	 * The first press sets isExit, shows a toast and schedules a reset after 2000 ms; a second
	 * press within that time opens confirmExit. isExit is static, so all instances share it.
	 */
	private void exit() { // 判断2次点击事件时间
		Activity activity = (Activity) delegate;
		if (!isExit) {
		    isExit = true;
		    Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show(); // 利用handler延迟发送更改状态信息
		    mHandler.sendEmptyMessageDelayed(0, 2000);
		    Log.e("AAAAAA", "222222222");
		  } else {
		      Log.e("AAAAAA", "11111111111111");
		      this.confirmExit();

		  }
	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the view, normally the UI
	 * thread; its only job is to clear isExit.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}

	};

	
	/* Web 客户端 */
	private class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// An http link marks the page remote and returns false, so WebView loads it. Every
			// other link returns true and is consumed, and nothing is loaded for it.
			if (url.indexOf("http") != -1) {
				remote = true;
			}
			return url.indexOf("http") == -1;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	
	/**
	 * Shows page alert() and confirm() calls as native dialogs. They cannot be cancelled, so the
	 * JsResult is always settled by a button, and returning true tells WebView the dialog is
	 * handled.
	 */
	private class myChromeClient extends WebChromeClient{
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("提示");
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setNegativeButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b.setCancelable(false);
			b.create(); 
			b.show();
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
			b.setTitle("提示");
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setCancelable(false);
			b.create(); 
			b.show();
			return true; 	
		}
	}
	

}
