/*
 * Uploads one image file as a multipart POST on a background thread and passes the server's reply
 * to baseActivity. doInBackground sends the file under the form field "file" and returns the
 * response body only on status 200, otherwise null. onPostExecute runs on the main thread and
 * either shows a failure toast or stores the reply in baseActivity.postname and then sends message
 * 0 to baseActivity.mainHandler.
 */
package base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//上传图片文件
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private Context context;
	private String filePath;

	public HttpMultipartPost(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HttpPost httpPost = new HttpPost("http://shop.example/sjapi/upload.php");
			httpPost.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", new File(filePath)).build());
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResp = httpClient.execute(httpPost);
			// Any non-200 status leaves result null, which onPostExecute handles the same way as
			// an exception.
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.e("devlog", "上传异常:" + e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			Toast.makeText(context, "图片上传失败!", Toast.LENGTH_LONG).show();
			return;
		}
		// postname is assigned before message 0 is queued, so it is already set when that message
		// is handled.
		baseActivity.postname = result;
		baseActivity.mainHandler.sendEmptyMessage(0);
	}
}
