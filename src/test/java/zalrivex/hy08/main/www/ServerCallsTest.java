/*
 * Checks the app's HTTP calls against live endpoints and asserts the exact body, null or count
 * each one gives back. The first test drives ptsAjax through its delegate callbacks; the others
 * call the static helpers of HttpGetPost and HttpServicePostTest directly and compare their return
 * values. The two patrol tests share the static HttpServicePostTest.contentUrl, so each sets it
 * before calling.
 */
package zalrivex.hy08.main.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import zalneTec.AppTest;
import zalneTec.ptsAjax;

public class ServerCallsTest extends AppTest {
	static final String PATROL = "http://127.0.0.1/hpwg/hpwgservice.jsp";

	@Test
	public void ajaxReportsTheBodyOrTheErrorThenCompletes() throws Exception {
		// Records callbacks in arrival order. Errors keep only their tag and http_Begin records
		// nothing, so each request adds exactly two entries, success or error and then complete;
		// that is why the waits check for 2, 4, 6 and 8.
		List<String> calls = new ArrayList<String>();
		ptsAjax.ptsAjaxDelegate delegate = new ptsAjax.ptsAjaxDelegate() {
			public void http_error(String msg, int tag) { calls.add("error " + tag); }
			public void http_Success(String result, int tag) { calls.add(result); }
			public void http_complete(int tag) { calls.add("complete " + tag); }
			public void http_Begin(int tag) { }
		};
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("signid", "A100"));
		new ptsAjax(delegate, "http://admin.example/index.php/Outrange/get_ver_num", form, 1).execute();
		// Each request is awaited before the next one starts, so entries from different requests
		// cannot interleave and the final list has a fixed order.
		waitFor(() -> calls.size() == 2);
		// Nothing listens on loopback port 1, so the connection is refused and the test expects
		// "error 2".
		new ptsAjax(delegate, "http://127.0.0.1:1/refused", form, 2).execute();
		waitFor(() -> calls.size() == 4);
		new ptsAjax(delegate, "http://shop.example/sjapi/none.php", form, 3).execute();
		waitFor(() -> calls.size() == 6);
		// a 200 whose body breaks off
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			// Declares 100 bytes but sends only five before closing, so the client gets a status
			// of 200 with a cut-off body and must report "error 4" rather than the partial text.
			ex.sendResponseHeaders(200, 100);
			ex.getResponseBody().write("{\"ver".getBytes());
			ex.getResponseBody().flush();
			ex.close();
		});
		cut.start();
		new ptsAjax(delegate, "http://127.0.0.1:" + cut.getAddress().getPort() + "/", form, 4).execute();
		waitFor(() -> calls.size() == 8);
		cut.stop(0);
		assertEquals(Arrays.asList("{\"ver_num\":\"1.2\"}", "complete 1", "error 2", "complete 2", "error 3", "complete 3", "error 4", "complete 4"), calls);
	}

	@Test
	public void shopCallsReturnTheBodyOfA200() {
		assertTrue(HttpGetPost.bannerByHttpGet("1", "1").contains("banner1.jpg"));
		// An unknown banner is expected to give null, not an empty string.
		assertNull(HttpGetPost.bannerByHttpGet("9", "9"));
		assertTrue(HttpGetPost.coByHttpGet("OrderActivity.php", "we=7&d=1001").contains("青菜"));
		// Counts distinct users per item: u1 and then u2 give 1 and 2, and u1 again leaves it at
		// 2.
		assertEquals("1", HttpGetPost.praiseByHttpGet("1", "u1", "88"));
		assertEquals("2", HttpGetPost.praiseByHttpGet("1", "u2", "88"));
		assertEquals("2", HttpGetPost.praiseByHttpGet("1", "u1", "88"));
		assertTrue(HttpGetPost.ptypeByHttpGet("ptype.php?t=2").contains("水果"));
		assertTrue(HttpGetPost.contentByHttpPost("content.php?id=5").contains("配送说明"));
	}

	@Test
	public void adminCallsPostTheirForms() {
		String messages = HttpGetPost.getmsg("A100");
		assertTrue(messages.contains("欢迎使用"));
		assertEquals(messages, HttpGetPost.requestByHttpPost("A100"));
		assertEquals("{\"is_new\":\"0\"}", HttpGetPost.check_new("A100", "1.0"));
		assertNull(HttpGetPost.getmsg("B999"));
		assertEquals("{\"ver_num\":\"1.2\"}", HttpGetPost.get_ver_num("A100"));
		// Compared with the first result rather than a fixed number, so the check holds whatever
		// count earlier runs left behind.
		int first = Integer.parseInt(HttpGetPost.Postadd("张三", "东区", "13800000003", "A100"));
		assertEquals(first + 1, Integer.parseInt(HttpGetPost.Postadd("李四", "西区", "13800000004", "A100")));
	}

	@Test
	public void patrolServiceCalls() {
		// Set here because the other patrol test points the shared URL at a refused port, and
		// JUnit fixes no test order.
		HttpServicePostTest.contentUrl = PATROL;
		assertTrue(HttpServicePostTest.LoginIn("patrol01", "pw123").contains("S1001"));
		assertNull(HttpServicePostTest.LoginIn("patrol01", "wrong"));
		assertTrue(HttpServicePostTest.LoginIn("patrol02", "pw#2026").contains("S1002"));
		assertEquals("1", HttpServicePostTest.uploadFile("S1001", "1.0", "uploadImage", "aGVsbG8="));
		assertEquals("1", HttpServicePostTest.CheckOutlineBaseV0("{\"id\":1}", "S1001"));
		assertEquals("1", HttpServicePostTest.RefreshSecondV0("113.1", "23.1", "2026-12-12 10:00", "S1001", "1.0"));
		assertEquals("1", HttpServicePostTest.uploadPatrolRoutes("[1]", "S1001"));
		assertEquals("2", HttpServicePostTest.uploadPatrolRoutes("[2]", "S1001"));
		assertTrue(HttpServicePostTest.CheckUpdate("1.0").contains("app.apk"));
	}

	@Test
	public void refusedPatrolServiceAndUpdateIp() {
		HttpServicePostTest.contentUrl = "http://127.0.0.1:1/hpwg/hpwgservice.jsp";
		// A refused connection shows up as null from LoginIn but as an empty string from
		// uploadFile.
		assertNull(HttpServicePostTest.LoginIn("patrol01", "pw123"));
		assertEquals("", HttpServicePostTest.uploadFile("S1001", "1.0", "uploadImage", "aGVsbG8="));
		HttpServicePostTest.UpdateIp();
		assertEquals("http://203.0.113.1:8086/hpwg/hpwgservice.jsp", HttpServicePostTest.contentUrl);
	}
}
