/*
 * Robolectric tests for the order screens and the printing path. They cover loading shop and
 * courier orders, polling threads that end with their screen, printer replies and connection
 * outcomes in OrderActivity's handler, the printer picker, the screenshot-then-print flow, and the
 * courier print menu. Writes reaching the printer are read from PrinterClass.sent, whose last
 * entry is the newest.
 */
package zalneTec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.testptstool.R;
import com.zkc.helper.printer.PrintService;
import com.zkc.helper.printer.PrinterClass;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTest {

	static String text(Object view, int id) {
		// Accepts either an Activity or a View, so the same lookup serves whole screens as well as
		// adapter rows and block children.
		View v = view instanceof Activity ? ((Activity) view).findViewById(id) : ((View) view).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static OrderActivity shopOrder(String d) throws Exception {
		// Waits until the activity's getmsg field is set, then idles once more so that work posted
		// after that point also runs before the assertions.
		OrderActivity a = start(OrderActivity.class, "we", "7", "d", d);
		waitFor(() -> a.getmsg != null);
		idle();
		return a;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static Object lastSent(PrinterClass printer) {
		return printer.sent.get(printer.sent.size() - 1);
	}

	@Test
	public void shopOrderIsShown() throws Exception {
		OrderActivity a = shopOrder("1001");
		assertEquals("订单编号:20261212001", text(a, R.id.ddno));
		assertEquals("联系人:王小明", text(a, R.id.truename));
		assertEquals("幸福路8号", text(a, R.id.address));
		ListView goods = a.findViewById(R.id.allgoogle);
		assertEquals(2, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(0, null, goods);
		// Row 0 is built straight from the adapter with no convertView, and its three text views
		// are joined with spaces.
		assertEquals("1 青菜 X3", text(row, R.id.my_lViews1) + " " + text(row, R.id.my_lViews2) + " " + text(row, R.id.my_lViews3));
		click(a, R.id.imageView1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aBodyThatIsNoOrderLeavesTheScreenEmpty() throws Exception {
		OrderActivity a = shopOrder("1002");
		// Order 1002 answers with a body that is no order, so the number field stays empty and no
		// adapter is ever set on the goods list.
		assertEquals("", text(a, R.id.ddno));
		assertEquals(null, ((ListView) a.findViewById(R.id.allgoogle)).getAdapter());
	}

	@Test
	public void courierOrderHasABlockPerShop() throws Exception {
		OrderActivitys a = start(OrderActivitys.class, "we", "7", "d", "2001");
		LinearLayout blocks = a.findViewById(R.id.my_lciewsi);
		// Shop blocks are added asynchronously, so the test waits for two of them before reading
		// the first block's goods and the second block's header.
		waitFor(() -> blocks.getChildCount() == 2);
		assertEquals("订单编号:K20261212007", text(a, R.id.ddno));
		assertTrue(text(blocks.getChildAt(1), R.id.my_lViews).contains("西门水果"));
		LinearLayout goods = blocks.getChildAt(0).findViewById(R.id.my_lciec);
		assertEquals(2, goods.getChildCount());
		assertEquals("土豆", text(goods.getChildAt(1), R.id.my_lViews2));
	}

	@Test
	public void pollEndsWithItsScreen() throws Exception {
		for (Class<? extends Activity> type : new Class[] {OrderActivity.class, OrderActivitys.class}) {
			// Threads alive before setup are recorded, so only new threads whose class is nested
			// in the activity (name starting with its class name and '$') count as its pollers.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent().putExtra("we", "7").putExtra("d", "1001")).setup();
			List<Thread> mine = new ArrayList<Thread>();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && t.getClass().getName().startsWith(type.getName() + "$")) {
					mine.add(t);
				}
			}
			assertTrue(mine.size() > 0);
			screen.destroy();
			// After destroy, each such thread must stop within waitFor's limit of 100 polls.
			waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
		}
	}

	@Test
	public void printerRepliesAndThePoll() throws Exception {
		OrderActivity a = shopOrder("1001");
		// Each pair holds a status byte and the toast text expected for it; only 0x13 may leave
		// PrintService.isFUll true.
		Object[][] replies = {{0x13, "缓冲区已满"}, {0x11, "缓冲区已空"}, {0x08, "缺纸"}, {0x04, "温度过高"}, {0x02, "电量不足"}};
		for (Object[] reply : replies) {
			// The Integer is unboxed to int before the cast to byte, because an Object cannot be
			// cast to byte directly.
			byte[] b = {(byte) (int) (Integer) reply[0]};
			// In these tests, arg1 1 carries a status byte and arg1 3 carries a width as text.
			a.mhandler.obtainMessage(OrderActivity.MESSAGE_READ, 1, -1, b).sendToTarget();
			idle();
			assertEquals("打印机状态:" + reply[1], ShadowToast.getTextOfLatestToast());
			assertEquals(b[0] == 0x13, PrintService.isFUll);
		}
		for (String width : new String[] {"800", "580"}) {
			a.mhandler.obtainMessage(OrderActivity.MESSAGE_READ, 3, -1, width.getBytes()).sendToTarget();
			idle();
			assertEquals(width.equals("800") ? 72 : 48, PrintService.imageWidth);
		}
		OrderActivity.pl.connect(PrinterClass.ADDRESS);
		idle();
		assertEquals("打印机链接成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new byte[] {0x1B, 0x2B}, (byte[]) lastSent(OrderActivity.pl));
		waitFor(() -> text(a, R.id.textView_state).equals("已连接"));
		// Connecting to an unknown address fails. The screen is expected to open
		// PrintSettingActivity, show the unconnected state and toast the failure.
		OrderActivity.pl.connect("AA:BB");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PrintSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("未连接", text(a, R.id.textView_state));
		assertEquals("打印机连接失败", ShadowToast.getTextOfLatestToast());
		// pl and checkState are static, so the printer is disconnected and checkState set to true
		// before later tests reuse them.
		OrderActivity.pl.disconnect();
		OrderActivity.checkState = true;
	}

	@Test
	public void settingScreenListsEachPrinterOnceAndConnects() throws Exception {
		shopOrder("1001");
		// deviceList is static and is cleared first. The scan here is expected to list the one
		// known printer only once, even though onCreate has already started a scan.
		PrintSettingActivity.deviceList = null;
		PrintSettingActivity s = start(PrintSettingActivity.class, "we", "7", "d", "1001", "fnameww", "/order.jpg");
		OrderActivity.pl.scan();
		// 600 ms covers at least one 500 ms refresh of the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ListView list = s.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(PrinterClass.ADDRESS, list.getAdapter().getItem(0));
		// After the connect, the next refresh sees state 3, forwards fnameww to PrintImageActivity
		// and finishes with RESULT_OK.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent image = shadowOf(s).getNextStartedActivity();
		assertEquals(PrintImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals("/order.jpg", image.getStringExtra("fnameww"));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void printButtonPrintsAScreenshotOfTheWholeOrder() throws Exception {
		OrderActivity a = shopOrder("1001");
		// The first press, while unconnected, opens PrintSettingActivity for a result with the
		// screenshot path in fnameww.
		click(a, R.id.my_button);
		Intent setting = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PrintSettingActivity.class.getName(), setting.getComponent().getClassName());
		String fnameww = setting.getStringExtra("fnameww");
		ScrollView scroll = a.findViewById(R.id.scrollView_showMessages);
		View content = scroll.getChildAt(0);
		// The content is taller than the scroll view and the saved image is exactly as tall as the
		// content, so the part scrolled out of sight is included.
		assertTrue(content.getHeight() > scroll.getHeight());
		Bitmap saved = BitmapFactory.decodeFile(fnameww);
		assertEquals(content.getHeight(), saved.getHeight());

		OrderActivity.pl.connect(PrinterClass.ADDRESS);
		// With a printer connected, the button is expected to keep its label, and the intent it
		// starts for a result is handed to PrintImageActivity.
		click(a, R.id.my_button);
		assertEquals("打印", ((Button) a.findViewById(R.id.my_button)).getText().toString());
		Intent print = shadowOf(a).getNextStartedActivityForResult().intent;
		PrintImageActivity p = Robolectric.buildActivity(PrintImageActivity.class, print).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.image_print)).getDrawable()).getBitmap();
		assertEquals(saved.getHeight(), shown.getHeight());
		click(p, R.id.button_print);
		assertEquals(saved.getWidth(), ((Bitmap) lastSent(OrderActivity.pl)).getWidth());
	}

	@Test
	public void backingOutUnconnectedClosesTheOrder() throws Exception {
		OrderActivity a = shopOrder("1001");
		click(a, R.id.my_button);
		Intent setting = shadowOf(a).getNextStartedActivityForResult().intent;
		PrintSettingActivity s = Robolectric.buildActivity(PrintSettingActivity.class, setting).setup().get();
		// Backing out never sets RESULT_OK, so the result is RESULT_CANCELED, and passing it back
		// to the order screen is expected to finish that screen.
		s.onBackPressed();
		shadowOf(a).receiveResult(setting, shadowOf(s).getResultCode(), null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void printMenuOfTheCourierOrder() throws Exception {
		OrderActivitys a = start(OrderActivitys.class, "we", "7", "d", "2001");
		Class<?>[] screens = {PrintTextActivity.class, PrintImageActivity.class, PrintBarCodeActivity.class};
		for (int i = 0; i < screens.length; i++) {
			// Rows 0, 1 and 2 are expected to open the text, image and barcode screens in that
			// order.
			a.getListView().performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// These screens start without extras; the assertions rely on printer() returning
		// OrderActivitys.pl while the static courier flag is true.
		PrintTextActivity t = start(PrintTextActivity.class);
		((EditText) t.findViewById(R.id.edit_content)).setText("今日订单");
		click(t, R.id.button_print);
		assertEquals("今日订单", lastSent(OrderActivitys.pl));
		PrintBarCodeActivity b = start(PrintBarCodeActivity.class);
		((EditText) b.findViewById(R.id.edit_content)).setText("123");
		click(b, R.id.button_print);
		// "123" becomes the 6-byte header with a length byte of 3 + 2 = 5, followed by the three
		// digits.
		assertArrayEquals(new byte[] {0x1D, 0x6B, 73, 5, '{', 'B', '1', '2', '3'}, (byte[]) lastSent(OrderActivitys.pl));
	}
}
