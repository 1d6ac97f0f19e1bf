/*
 * Posts form data to a URL on an AsyncTask worker thread and reports the outcome to a delegate on
 * the UI thread. doInBackground calls requestByPost, which sets succeeded only on HTTP 200.
 * onPostExecute then calls http_error or http_Success and afterwards http_complete, each with the
 * tag given to the constructor.
 */
package zalneTec;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ptsAjax extends AsyncTask<Object, Object, Object> {
	/**
	 * Written on the worker thread in requestByPost and read in onPostExecute; AsyncTask runs the
	 * two in that order.
	 */
	boolean succeeded = false;
	/**
	 * Connection timeout in milliseconds, so the default 1500 allows 1.5 seconds to connect. No
	 * read timeout is set.
	 */
	public int over_time = 1500;
	int tag = 0;
	private String url;
	private List<NameValuePair> post_data = null;
	private ptsAjaxDelegate delegate;

	public interface ptsAjaxDelegate {
		void http_error(String msg, int TAG);
		void http_Success(String result, int TAG);
		void http_complete(int TAG);//请求完成后
		void http_Begin(int TAG);//开始请求
	}

	public ptsAjax(ptsAjaxDelegate delegate, String url, List<NameValuePair> post_data, int tag) {
		this.delegate = delegate;
		this.url = url;
		this.post_data = post_data;
		this.tag = tag;
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {
		Object http_r=null;
		
		try {
			http_r = requestByPost();
		} catch (Throwable e) {
			System.out.println("error" + url);
			http_r = null;
		}
		return http_r;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		// The branch depends on succeeded, not on whether result is null; http_complete runs after
		// either branch.
		if (!succeeded) {
			delegate.http_error("error", tag);
		} else {
			delegate.http_Success(result.toString(), tag);
		}
		delegate.http_complete(tag);
		super.onPostExecute(result);
	}

	public String requestByPost() {
		String http_result = "";
		try {
			
			HttpPost httpRequest = new HttpPost(url);

			if (post_data != null) {
			
				
				// Sends post_data URL-encoded as UTF-8; with null post_data the POST has no body.
				httpRequest.setEntity(new UrlEncodedFormEntity(post_data,
						"UTF-8"));				 
					
			}
			//请求超时
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, over_time);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			

			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// Any status other than 200 yields a null result and a call to http_error.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				http_result = EntityUtils.toString(httpResponse.getEntity());
				succeeded = true;
			} else {
				succeeded = false;
				http_result=null;
				System.out.println("error Code:"+  httpResponse.getStatusLine().getStatusCode());
			}
			httpclient.getConnectionManager().shutdown();

		} catch (Exception e) {
			System.out.println("tool.ajax : " + e);
			http_result = null;
		}
		return http_result;
	}

}
