/*
 * Base class for the Robolectric tests in this package. Before each test it marks external storage
 * as mounted and starts StandInServer. Its static helpers let a test start an activity from string
 * extras, drive the page bridge the way the page's JavaScript does, and advance the main looper
 * until a condition holds.
 */
package zalneTec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.example.testptstool.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StandInServer;

/** What the tests share: storage mounted as on a phone, the stand-in server, the page's calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void mountAndServe() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInServer.start();
	}

	static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent();
		// Extras are read as key, value pairs, so ("we","7","d","1001") gives we=7 and d=1001. An
		// odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ptsWebView web(Activity activity) {
		return activity.findViewById(R.id.webview);
	}

	/** The page's JavaScript: ptsWebViewAction(FunName, Base64 of the data). */
	static void call(Activity activity, String funName, String data) {
		// NO_WRAP keeps line breaks out of the Base64. idle() then runs whatever the bridge posted
		// to the main looper before the caller checks the result.
		web(activity).ptsWebViewAction(funName, Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
		idle();
	}

	static String lastUrl(Activity activity) {
		return shadowOf((WebView) web(activity)).getLastLoadedUrl();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times. Each pass advances the paused main looper by 100 ms and sleeps 50
		// ms of real time so that background threads can progress. The final assertTrue fails the
		// test if the condition never held.
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}
}
