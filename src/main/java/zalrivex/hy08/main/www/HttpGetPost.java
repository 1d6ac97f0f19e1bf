/*
 * Static helpers that each make one blocking HTTP request with Apache HttpClient and return the
 * response body as a string, or null on a non-200 status or any exception. The GET helpers and
 * contentByHttpPost build URLs under one fixed API base from the caller's path and query text,
 * appended without escaping. The other POST helpers send UTF-8 form fields to fixed admin
 * endpoints, each including bran_id and signid. Every call creates its own DefaultHttpClient, so
 * nothing is shared between calls apart from the constants, and each call blocks until the server
 * answers or fails.
 */
package zalrivex.hy08.main.www;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpGetPost {
	private static final String TAG = "内容";
	/**
	 * Sent as the bran_id form field by the POST helpers. The GET helpers write the same base
	 * inline instead of using this constant.
	 */
	private static final String bran_id = "http://shop.example/sjapi/";
	/**
	 * HttpGet Banner获取数据
	 * */
	public static String bannerByHttpGet(String t,String p) {
		String mResult = null;
		HttpClient mClient = new DefaultHttpClient();
		// t and p are concatenated raw, so a value containing an ampersand or a space changes the
		// query that the server sees.
		String targetUrl = "http://shop.example/sjapi/banner.php?t="+t+"&p="+p;
		Log.e(TAG, "请求OK！"+targetUrl);
		HttpGet mHttpGet = new HttpGet(targetUrl);
		try {
			HttpResponse mResponse = mClient.execute(mHttpGet);
			// Only status 200 yields a body, so a 404 returns null exactly like a network failure.
			if (mResponse.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(mResponse.getEntity());
			}
			// Releases this call's connections. It is reached only when execute returns, since an
			// exception jumps straight to the catch.
			mClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpGet 通过HttpGet的方式获取信息
	 * */
	public static String coByHttpGet(String path,String query) {
		String mResult = null;
		HttpClient mClient = new DefaultHttpClient();
		// query goes after the question mark as given. For example, path list.php with query id=3
		// requests list.php?id=3 under the API base, so the caller must encode values first.
		String targetUrl = "http://shop.example/sjapi/"+path+"?"+query;
		Log.e(TAG, "请求OK！"+targetUrl);
		HttpGet mHttpGet = new HttpGet(targetUrl);
		try {
			HttpResponse mResponse = mClient.execute(mHttpGet);
			if (mResponse.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(mResponse.getEntity());
			}
			mClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpGet 通过HttpGet的方式点赞
	 * */
	public static String praiseByHttpGet(String t,String x,String d) {
		String mResult = null;
		HttpClient mClient = new DefaultHttpClient();
		// Sends t, x and d as the praise.php query. Returns the body on 200 and null otherwise.
		String targetUrl = "http://shop.example/sjapi/praise.php?t="+t+"&x="+x+"&d="+d;
		Log.e(TAG, "请求OK！"+targetUrl);
		HttpGet mHttpGet = new HttpGet(targetUrl);
		try {
			HttpResponse mResponse = mClient.execute(mHttpGet);
			if (mResponse.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(mResponse.getEntity());
			}
			mClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpGet 类型数据
	 * */
	public static String ptypeByHttpGet(String path) {
		String mResult = null;
		HttpClient mClient = new DefaultHttpClient();
		// path may carry its own query string. On success the body is also written to the log.
		String targetUrl = "http://shop.example/sjapi/"+path;
		Log.e(TAG, "请求OK！"+targetUrl);
		HttpGet mHttpGet = new HttpGet(targetUrl);
		try {
			HttpResponse mResponse = mClient.execute(mHttpGet);
			if (mResponse.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(mResponse.getEntity());
				Log.e(TAG, mResult);
			}
			mClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpPost 获取内容
	 * */
public static String contentByHttpPost(String path) {
		String result = null;
        String newUrl = "http://shop.example/sjapi/"+path;
        Log.e("地址",newUrl+"");
        try {
            HttpPost httpPost = new HttpPost(newUrl);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Posts an empty UTF-8 form, so the server receives a POST with no fields.
            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(entity);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResp = httpClient.execute(httpPost);
            if (httpResp.getStatusLine().getStatusCode() == 200) {
                // The body is decoded as UTF-8 whatever charset the response declares.
                result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
            }
            httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            Log.e(TAG, "异常了你要怎么去处理好？"+e);
        }
        return result;
    }
	/**
	 * HttpPost方式请求服务器
	 * 获取消息列表
	 * */
	public static String getmsg(String signid) {
		String Url = "http://admin.example/index.php/Outrange/getmsg";
		String mResult = null;
		try {
			HttpPost httpPost = new HttpPost(Url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// bran_id and signid are the only fields. A non-200 status is logged and returns null.
			params.add(new BasicNameValuePair("bran_id", bran_id));
			params.add(new BasicNameValuePair("signid", signid));
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				Log.i(TAG, "HttpPost方式请求成功，返回数据如下：");
				Log.i(TAG, mResult);
			}else {
				Log.i(TAG, "HttpPost方式请求失败");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpPost方式请求服务器
	 * 获取版本号
	 * */
	public static String get_ver_num(String signid) {
		// Sends the same two fields as getmsg to the get_ver_num endpoint and returns the reply
		// text unparsed.
		String Url = "http://admin.example/index.php/Outrange/get_ver_num";
		String mResult = null;
		try {
			HttpPost httpPost = new HttpPost(Url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bran_id", bran_id));
			params.add(new BasicNameValuePair("signid", signid));
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				Log.i(TAG, "HttpPost方式请求成功，返回数据如下：");
				Log.i(TAG, mResult);
			}else {
				Log.i(TAG, "HttpPost方式请求失败");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpPost方式查询服务器（本地版本是新的吗？）
	 * */
	public static String check_new(String signid,String ver_num) {
		String Url = "http://admin.example/index.php/Outrange/check_new";
		String mResult = null;
		try {
			HttpPost httpPost = new HttpPost(Url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bran_id", bran_id));
			params.add(new BasicNameValuePair("signid", signid));
			// Adds the caller's ver_num to the bran_id and signid fields. The reply text is
			// returned as is, for the caller to interpret.
			params.add(new BasicNameValuePair("ver_num", ver_num));
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				Log.i(TAG, "HttpPost方式请求成功，返回数据如下：");
				Log.i(TAG, mResult);
			}else {
				Log.i(TAG, "HttpPost方式请求失败");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpPost方式提交代理商申请到服务器
	 * */
	public static String Postadd(String edittextje,String edittextadd,String edittexttel,String android_id) {
		String Url = "http://admin.example/index.php/Outrange/add";
		String mResult = null;
		try {
			HttpPost httpPost = new HttpPost(Url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// act is fixed to register, and edittextje fills both name and company.
			params.add(new BasicNameValuePair("act", "register"));
			params.add(new BasicNameValuePair("name", edittextje));
			params.add(new BasicNameValuePair("company", edittextje));
			params.add(new BasicNameValuePair("area", edittextadd));
			params.add(new BasicNameValuePair("tel", edittexttel));
			params.add(new BasicNameValuePair("bran_id", bran_id));
			// The android_id argument is sent under the signid field name.
			params.add(new BasicNameValuePair("signid", android_id));
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				Log.i(TAG, "HttpPost方式请求成功，返回数据如下：");
				Log.i(TAG, mResult);
			}else {
				Log.i(TAG, "HttpPost方式请求失败");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	/**
	 * HttpPost方式请求服务器
	 * 获取消息列表
	 * */
	public static String requestByHttpPost(String signid) {
		// Same endpoint and fields as getmsg, so both methods send an identical request and return
		// the same kind of body.
		String Url = "http://admin.example/index.php/Outrange/getmsg";
		String mResult = null;
		try {
			HttpPost httpPost = new HttpPost(Url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("bran_id", bran_id));
			params.add(new BasicNameValuePair("signid", signid));
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				mResult = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				Log.i(TAG, "HttpPost方式请求成功，返回数据如下：");
				Log.i(TAG, mResult);
			}else {
				Log.i(TAG, "HttpPost方式请求失败");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e(TAG, "异常了你要怎么去处理好？"+e);
		}
		return mResult;
	}
	
}
