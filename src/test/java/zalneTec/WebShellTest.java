/*
 * Robolectric tests for the WebView shell and its page bridge. They cover saved logins added to
 * the login pages, bridge calls refused for remote pages, phone calls, copying, opening order
 * screens, the image cache, opening and closing pages, photo picking and upload, the body
 * template, the back key, and alert and confirm dialogs. Results are read from the last loaded
 * URL, started intents, toasts, dialogs and files.
 */
package zalneTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import base.baseActivity;

import com.example.testptstool.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WebShellTest extends AppTest {
	/**
	 * PICK and UPLOAD differ only in the success callback name. The page gets either
	 * javascript:<success>('...') or javascript:<cancel>() back.
	 */
	static final String PICK = "{\"width\":20,\"height\":20,\"success\":\"ok\",\"cancel\":\"no\"}";
	static final String UPLOAD = "{\"width\":20,\"height\":20,\"success\":\"photoSueccess\",\"cancel\":\"no\"}";

	static File root(Activity a) {
		// The folder of the loaded local page is the root that the image cache and body.html tests
		// use.
		return new File(lastUrl(a).replace("file://", "")).getParentFile();
	}

	static void back(Activity a) {
		web(a).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Takes a picture with the camera item of the dialog and hands the result back. */
	static void takePhoto(Activity a, boolean withFile) throws Exception {
		// Item 1 of the photo dialog is expected to be the camera; item 0, used further down, is
		// the gallery.
		shadowOf(dialog()).clickOnItem(1);
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		if (withFile) {
			Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF3366CC);
			// The camera result carries no data, so the picture is written as temp01.jpg on
			// external storage. withFile false leaves that file absent.
			FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp01.jpg"));
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void savedLoginsAreAddedToTheLoginPages() {
		MainActivity a = start(MainActivity.class);
		// Opening s_index.html or k_expresslist.html with name and password is expected to make
		// the matching login page load later with those two values appended as a query.
		web(a).loadUrl("s_index.html?id=3&name=shop1&password=p1");
		web(a).loadUrl("login_s.html");
		assertTrue(lastUrl(a).endsWith("/.nomedia/login_s.html?name=shop1&password=p1"));
		web(a).loadUrl("k_expresslist.html?id=4&name=kd1&password=p2");
		web(a).loadUrl("login_k.html");
		assertTrue(lastUrl(a).endsWith("/.nomedia/login_k.html?name=kd1&password=p2"));
		web(a).loadUrl("http://shop.example/a.html");
		assertEquals("http://shop.example/a.html", lastUrl(a));
		web(a).loadUrl("javascript:f()");
		assertEquals("javascript:f()", lastUrl(a));
	}

	@Test
	public void remotePagesCannotCallTheBridge() {
		MainActivity a = start(MainActivity.class);
		// The bridge must ignore win_tel while a remote page is shown, and also after a remote URL
		// was passed to shouldOverrideUrlLoading, until a local page loads again.
		web(a).loadUrl("http://shop.example/a.html");
		call(a, "win_tel", "13800000001");
		assertNull(shadowOf(a).getNextStartedActivity());
		web(a).loadUrl("index.html");
		WebView view = web(a);
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example/b.html"));
		call(a, "win_tel", "13800000001");
		assertNull(shadowOf(a).getNextStartedActivity());
		web(a).loadUrl("index.html");
		call(a, "win_tel", "13800000001");
		assertEquals("tel:13800000001", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void callStartsOnlyWithANumber() {
		MainActivity a = start(MainActivity.class);
		// An empty number starts nothing; a non-empty one starts ACTION_CALL with a tel: URI.
		call(a, "win_tel", "");
		assertNull(shadowOf(a).getNextStartedActivity());
		call(a, "win_tel", "13800000001");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
	}

	@Test
	public void copyPutsTheTrimmedText() {
		MainActivity a = start(MainActivity.class);
		// Leading and trailing spaces must be trimmed before the text reaches the clipboard.
		call(a, "win_copy", "  幸福路8号 ");
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("幸福路8号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void printOpensTheShopOrCourierOrder() {
		MainActivity a = start(MainActivity.class);
		// key 0 is expected to open OrderActivity and key 1 OrderActivitys, with d and we passed
		// on as extras.
		call(a, "win_print", "{\"d\":\"1001\",\"we\":\"7\",\"key\":\"0\"}");
		Intent shop = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1001", shop.getStringExtra("d"));
		assertEquals("7", shop.getStringExtra("we"));
		call(a, "win_print", "{\"d\":\"2001\",\"we\":\"7\",\"key\":\"1\"}");
		assertEquals(OrderActivitys.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void imageCacheWritesOnlyInsideTheFolder() throws Exception {
		MainActivity a = start(MainActivity.class);
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		String data = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
		// The file must hold exactly the seven bytes, so the data: URL prefix has to be stripped
		// before decoding.
		call(a, "bcImageCache", "{\"path\":\"img/goods/1.png\",\"baseData\":\"" + data + "\"}");
		assertArrayEquals(png, Files.readAllBytes(new File(root(a), "img/goods/1.png").toPath()));
		// A path that climbs out with ../ must not create a file outside the root.
		call(a, "bcImageCache", "{\"path\":\"../../escape.png\",\"baseData\":\"" + data + "\"}");
		assertFalse(new File(root(a), "../../escape.png").exists());
	}

	@Test
	public void openAndCloseAPage() {
		MainActivity a = start(MainActivity.class);
		// Without "new", win_open starts no activity. With new=1 it starts baseActivity with the
		// url, and close=true finishes the caller.
		call(a, "win_open", "{\"url\":\"k_qrcode.html\"}");
		assertNull(shadowOf(a).getNextStartedActivity());
		call(a, "win_open", "{\"url\":\"s_list.html\",\"new\":\"1\",\"close\":true}");
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(baseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("s_list.html", open.getStringExtra("url"));
		assertTrue(a.isFinishing());

		baseActivity page = start(baseActivity.class, "url", "s_list.html");
		// The first close is expected to start index.html and set the kclose preference to "no".
		// The next page, closed while that preference is already set, only finishes.
		call(page, "win_close", "{}");
		assertTrue(page.isFinishing());
		assertEquals("index.html", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
		assertEquals("no", page.getSharedPreferences("user_kclose", 0).getString("kclose", ""));
		baseActivity other = start(baseActivity.class, "url", "s_list.html");
		call(other, "win_close", "{}");
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void photoOnTheStartScreenComesBackAsBase64() throws Exception {
		MainActivity a = start(MainActivity.class);
		call(a, "photoSelect", PICK);
		takePhoto(a, true);
		String url = lastUrl(a);
		assertTrue(url, url.matches("javascript:ok\\('[A-Za-z0-9+/=]+'\\)"));
		// Offset 15 skips "javascript:ok('" and length - 2 drops "')". The decoded bytes must
		// begin with the JPEG marker 0xFF 0xD8.
		byte[] jpeg = Base64.decode(url.substring(15, url.length() - 2), Base64.DEFAULT);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// Any function name is expected to show the same photo dialog, and its negative button
		// calls the cancel callback.
		call(a, "anyName", PICK);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("javascript:no()", lastUrl(a));

		call(a, "photoSelect", PICK);
		shadowOf(dialog()).clickOnItem(0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp01.jpg"));
		// A gallery pick returns a file URI, and the photo again comes back inline as Base64
		// through the success callback.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertTrue(lastUrl(a).startsWith("javascript:ok('/9j/"));
	}

	@Test
	public void photoFromAPageIsUploaded() throws Exception {
		// From a baseActivity page, the upload function is expected to send the photo to the
		// server and return its address through the success callback.
		baseActivity page = start(baseActivity.class, "url", "s_upload.html");
		call(page, "upload", UPLOAD);
		takePhoto(page, true);
		// The upload finishes on a background thread, so the test polls instead of idling once.
		waitFor(() -> lastUrl(page).startsWith("javascript:photoSueccess("));
		String address = lastUrl(page).replaceAll("javascript:photoSueccess\\('(.*)'\\)", "$1");
		assertTrue(address, address.startsWith("http://shop.example/sjapi/uploads/"));
		// The server stores each upload under target/uploads by the last path segment of the
		// returned address, and the stored bytes must equal temp01.jpg.
		File saved = new File("target/uploads", address.substring(address.lastIndexOf('/') + 1));
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "temp01.jpg").toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void uploadErrorsAndCancel() throws Exception {
		baseActivity page = start(baseActivity.class, "url", "s_upload.html");
		call(page, "upload", UPLOAD);
		takePhoto(page, false);
		assertEquals("文件不存在!", ShadowToast.getTextOfLatestToast());
		call(page, "upload", UPLOAD);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("javascript:no()", lastUrl(page));

		// A baseActivity started without a url extra is expected to finish at once.
		baseActivity noUrl = start(baseActivity.class);
		assertTrue(noUrl.isFinishing());
	}

	@Test
	public void fragmentGoesIntoTheBodyTemplate() throws Exception {
		MainActivity a = start(MainActivity.class);
		File root = root(a);
		web(a).loadHtmlString("<p>今日特价</p>");
		String html = shadowOf((WebView) web(a)).getLastLoadDataWithBaseURL().data;
		// Without a body.html of its own, the fragment is expected on its own line between the
		// body tags of the default template.
		assertTrue(html, html.contains("<body>\n<p>今日特价</p>\n</body>"));

		// "<html>" plus 4,089 spaces fills exactly 4,095 bytes, so the first three-byte UTF-8
		// character after them spans bytes 4,095 to 4,097 and crosses the 4,096-byte mark. The
		// assertion below requires it to arrive intact.
		String padding = new String(new char[4095 - 6]).replace('\0', ' ');
		Files.write(new File(root, "body.html").toPath(), ("<html>" + padding + "菜单<!--homeContent--></html>").getBytes("UTF-8"));
		web(a).loadHtmlString("<p>今日特价</p>");
		html = shadowOf((WebView) web(a)).getLastLoadDataWithBaseURL().data;
		// The written body.html is used instead of the default, and the fragment takes the place
		// of its <!--homeContent--> marker.
		assertTrue(html.endsWith("菜单<p>今日特价</p></html>"));
	}

	@Test
	public void backKeyOnEachKindOfPage() {
		MainActivity a = start(MainActivity.class);
		// On the start screen, the first back press shows a toast and the second asks in a dialog.
		back(a);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		back(a);
		assertEquals("是否要退出掌上菜商家版？", shadowOf(dialog()).getMessage());

		// A shop home page opened with login data asks before leaving and stays open; an ordinary
		// page just finishes.
		baseActivity shop = start(baseActivity.class, "url", "s_index.html?id=3&name=shop1&password=p1");
		back(shop);
		assertEquals("是否要退出管理？", shadowOf(dialog()).getMessage());
		assertFalse(shop.isFinishing());
		baseActivity list = start(baseActivity.class, "url", "s_list.html");
		back(list);
		assertTrue(list.isFinishing());
	}

	@Test
	public void alertAndConfirmAnswerThePage() {
		MainActivity a = start(MainActivity.class);
		WebView view = web(a);
		// Each JsResult gets a no-op listener. The positive button must confirm the alert, and the
		// negative button must cancel the confirm.
		JsResult alert = new JsResult(r -> { });
		shadowOf(view).getWebChromeClient().onJsAlert(view, "", "已保存", alert);
		assertEquals("已保存", shadowOf(dialog()).getMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(alert.getResult());
		JsResult confirm = new JsResult(r -> { });
		shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "删除吗？", confirm);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shadowOf(confirm).wasCancelled());
	}
}
