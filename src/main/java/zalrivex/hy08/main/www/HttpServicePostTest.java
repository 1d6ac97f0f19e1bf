/*
 * Static helpers that call HTTP services and return the response body as a String. Each method
 * puts all parameters in the query string of a URL and opens an HttpURLConnection set to POST,
 * with caching off and redirects followed. It connects without writing a body and, on status 200,
 * reads the whole body as UTF-8. A non-200 status returns null, while an exception leaves result
 * unchanged, except in uploadFile, which sets it to an empty string. Most methods build on the
 * shared static contentUrl, and uploadFile, CheckUpdate and LoginIn record their URL in lastUrl.
 */
package zalrivex.hy08.main.www;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpServicePostTest {
	private static final String CHARSET = "utf-8";
	private static final String TAG = "内容";
	/**
	 * Ten seconds in milliseconds. uploadFile connects within it and reads within twice it (20 s),
	 * CheckUpdate and LoginIn use it for reading, and the other methods set no read timeout.
	 */
	private static final int TIME_OUT = 10 * 1000;
	private static final String bran_id = "44";
	 
	/**
	 * Package-visible and mutable, so its value when a method runs decides the host that method
	 * calls.
	 */
	static String contentUrl ="http://203.0.113.1:8086/hpwg/hpwgservice.jsp";
	 
	/**
	 * Shared static state, so the last call to finish building a URL decides its value, whatever
	 * the thread.
	 */
	public static String lastUrl = "";
	
	public static void UpdateIp(){
		  // Resets contentUrl to the same address it starts with, undoing any assignment made in
		  // between.
		  contentUrl ="http://203.0.113.1:8086/hpwg/hpwgservice.jsp";
		  System.out.println("contentUrl:"+contentUrl);
		  
	 }

	public static String uploadFile( String sessionId ,String versionNumber,String method ,String bitmapdata ) {
		String result = null ;
		Log.e(TAG, "method:" + method);
		try {
			// Only data is URL-encoded; method, sessionId and versionNumber go in raw, so they
			// must not contain &, = or spaces.
			String newUrlString = contentUrl       
					 +"?"
					+"method="+method
					+"&"
					+"sessionId="+ sessionId+"&"
					+"vesionNumber="+versionNumber+"&"
					+"data="+URLEncoder.encode(bitmapdata,"utf-8");
			URL url = new URL(newUrlString);
			
			lastUrl = newUrlString;
			 
			// Although output is enabled and the method is POST, nothing is written to the output
			// stream, so the server sees only the query string.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(TIME_OUT);
			con.setReadTimeout(TIME_OUT*2);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.connect();
			
			// getResponseCode sends the request and waits for the status; redirects are followed
			// first, so 200 can come from the final location.
			int res = con.getResponseCode();
			if (res == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				// Reads one byte at a time and decodes as UTF-8 only after the end of the stream,
				// so multi-byte characters are never split.
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				result = new String(bytestream.toByteArray(), CHARSET);
				bytestream.close();
				is.close();
			} else {
				result = null;
				Log.e(TAG, "request error");
			}
		} catch (Exception e) {
			// Returning an empty string separates an exception from a non-200 status, which
			// returns null.
			result = "";
			e.printStackTrace();
		}
		Log.e("result", "" + result);
		return result;
	}

	public static String CheckUpdate( String versionName) {
		String result = null ;
		try {
			// This request carries no query parameters, and contentUrl is not used.
			String newUrlString = "http://updates.example/index.php/Outrange/getmsg";
			URL url = new URL(newUrlString);
			lastUrl = newUrlString;
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(8 * 1000);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setReadTimeout(TIME_OUT);
			con.connect();
 

			int res = con.getResponseCode();
			Log.e(TAG, "response code:" + res);
			 
			if (res == HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "request success");
				InputStream input = con.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

				// The one-byte buffer copies the body byte by byte, with the same result as the
				// loop in uploadFile.
				byte b[] = new byte[1];
				while (input.read(b) != -1) {
					bytestream.write(b, 0, 1);
				}
				result = new String(bytestream.toByteArray(), CHARSET);
				bytestream.close();
				input.close();
				// Spaces are removed only in the log line; the returned result is unchanged.
				Log.e(TAG, "result : " + result.replace(" ", ""));
 
				return result;
			} else {
				Log.e(TAG, "request error");
				return result;
			}

		  
		}  catch (Exception e) {
			Log.e("error", "" + e);
		 
		}
		return result;
	}

	public static String LoginIn(String loginName, String password) {
		String result = null ;
		try {
			// Both credentials are URL-encoded, so a login such as "a&b" is sent as "a%26b" and
			// cannot add a parameter.
			String newUrlString = contentUrl       
					+"?"+"method=login"
					+"&"+"login="+URLEncoder.encode(loginName,"utf-8")
					+"&"+"password="+URLEncoder.encode(password,"utf-8");
			// 不输出密码
			System.out.println(contentUrl + "?" + "method=login" + "&" + "login=" + loginName);
			URL url = new URL(newUrlString);
			lastUrl = newUrlString;
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(8 * 1000);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setReadTimeout(TIME_OUT);
			con.connect();
 

			int res = con.getResponseCode();
			Log.e(TAG, "response code:" + res);
			 
			if (res == HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "request success");
				InputStream input = con.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

				byte b[] = new byte[1];
				while (input.read(b) != -1) {
					bytestream.write(b, 0, 1);
				}
				result = new String(bytestream.toByteArray(), CHARSET);
				bytestream.close();
				input.close();
				Log.e(TAG, "result : " + result.replace(" ", ""));
 
				return result;
			} else {
				Log.e(TAG, "request error");
				return result;
			}

		  
		}  catch (Exception e) {
			Log.e("error", "" + e);
		 
		}
		return result;
	}

	public static String CheckOutlineBaseV0( String data ,String sessionId) {
		String result = null ;
		try {
			// sessionId is appended unencoded, after the encoded data.
			String newUrlString =  contentUrl + "?method=checkOutlineBaseV0&"
					+"data="+URLEncoder.encode(data,"utf-8")
					+"&"	+"sessionId="+sessionId;
			URL url = new URL(newUrlString);
			
			System.out.println(newUrlString);
			
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoOutput(true);
			con.setDoInput(true);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			// No read timeout is set here, so only the 8-second connect limit bounds the call.
			con.setConnectTimeout(8 * 1000);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.connect();

			/* 取得Response内容 */
			int res = con.getResponseCode();
			Log.e(TAG, "response code:" + res);
			 
			if (res == HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "request success");
				InputStream input = con.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

				byte b[] = new byte[1];
				while (input.read(b) != -1) {
					bytestream.write(b, 0, 1);
				}
				result = new String(bytestream.toByteArray(), CHARSET);
				bytestream.close();
				input.close();
				Log.e(TAG, "result : " + result.replace(" ", ""));
 
				return result;
			} else {
				Log.e(TAG, "request error");
				return result;
			}
		  
		}  catch (Exception e) {
			Log.e("error", "" + e);
		 
		}
		return result;
	}
	public static String  RefreshSecondV0( String coordX ,String coordY,String datetime  ,String sessionId,String versionNumber) {
		
		// Built by concatenation, so coordX "1.5", coordY "2" and datetime "t" give {"coordX":
		// "1.5","coordY": "2","datetime": "t"}, which is then URL-encoded as data.
		String attr = "{\"coordX\": \""+ coordX +"\","
					+"\"coordY\": \""+coordY+"\","
					+"\"datetime\": \""+datetime+"\"}";
		
		//结果
		
		String result = null ;
		try {
			// versionNumber comes first, and the service method is uploadOutlinePatrolRoutes.
			String newUrlString =  contentUrl + "?versionNumber="+versionNumber+"&method=uploadOutlinePatrolRoutes&"
					+"data="+URLEncoder.encode(attr,"utf-8")
					+"&"	+"sessionId="+sessionId;
			
			Log.v("地址","坐标点:"+newUrlString);
			URL url = new URL(newUrlString);
			
			System.out.println(newUrlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoOutput(true);
			con.setDoInput(true);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			con.setConnectTimeout(8 * 1000);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.connect();

			/* 取得Response内容 */
			int res = con.getResponseCode();
			Log.e(TAG, "response code:" + res);
			
			// On status 200 the body is returned; any other status returns null after logging.
			if (res == HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "request success");
				InputStream input = con.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

				byte b[] = new byte[1];
				while (input.read(b) != -1) {
					bytestream.write(b, 0, 1);
				}
				result = new String(bytestream.toByteArray(), CHARSET);
				bytestream.close();
				input.close();
				Log.e(TAG, "result : " + result.replace(" ", ""));
 
				return result;
			} else {
				Log.e(TAG, "request error");
				return result;
			}

			  
		}  catch (Exception e) {
			Log.e("error", "" + e);
		 
		}
		return result;
		
		
	}
	
	public static String uploadPatrolRoutes( String data,String sessionId ) {
		 
		String result = null ;
		try {
			// Builds the same request shape as CheckOutlineBaseV0, but with the uploadPatrolRoutes
			// method.
			String newUrlString =  contentUrl + "?method=uploadPatrolRoutes&"
					+"data="+URLEncoder.encode(data ,"utf-8")
					+"&"	+"sessionId="+sessionId;
			URL url = new URL(newUrlString);
			
			System.out.println(newUrlString);
			
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoOutput(true);
			con.setDoInput(true);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			con.setConnectTimeout(8 * 1000);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.connect();

			/* 取得Response内容 */
			int res = con.getResponseCode();
			Log.e(TAG, "response code:" + res);
			
			// Does not record lastUrl, so after this call lastUrl still holds an earlier request.
			if (res == HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "request success");
				InputStream input = con.getInputStream();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

				byte b[] = new byte[1];
				while (input.read(b) != -1) {
					bytestream.write(b, 0, 1);
				}
				result = new String(bytestream.toByteArray(), CHARSET);
				bytestream.close();
				input.close();
				Log.e(TAG, "result : " + result.replace(" ", ""));
 
				return result;
			} else {
				Log.e(TAG, "request error");
				return result;
			}
		  
		}  catch (Exception e) {
			Log.e("error", "" + e);
		 
		}
		return result;
		
	}
	
}
