/*
 * Robolectric test that launches the app through the package manager's launch intent, as the home
 * screen would. It then reads the file behind the WebView's last loaded URL and prints its
 * contents. It checks that the page is .nomedia/index.html inside a testptstool folder and that
 * the back key is consumed without finishing the activity.
 */
package com.example.testptstool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app as the launcher does and prints the page it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This is set before buildActivity, because setup() runs onCreate and anything it starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		String url = shadowOf(activity.webview).getLastLoadedUrl();
		File page = new File(url.replace("file://", ""));
		System.out.println("MainActivity shows " + url + "\n" + new String(Files.readAllBytes(page.toPath()), "UTF-8"));
		assertTrue(url.endsWith("/testptstool/.nomedia/index.html"));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
	}
}
