/*
 * Serves one fixed JSON reply from a local HttpServer, runs SyncX.getListByPlace against it, then
 * queries the stored locations with JSDBLocation. The first part checks the callback result, the
 * three returned locations and the posted form fields. The second checks that the local radius
 * query keeps only the users within 2000 m and orders them by update time. The server is created
 * inside the test and stopped after it.
 */
package com.elnelio.sync;

import static org.junit.Assert.*;

import com.elnelio.data.JSDBLocation;
import com.elnelio.data.Location;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The place search as XActivity joins it: SyncX stores the server's reply, then JSDBLocation finds
 * the stored users near the point through the jsqlite stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncXPlaceTest {
	/**
	 * The search centre; every location in the reply is an offset from it.
	 */
	private static final double LAT = 31.2304, LNG = 121.4737;
	private HttpServer server;
	/**
	 * Holds the body of the last request so the test can check the form fields SyncX posted.
	 */
	private String request;

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void replyIsStoredAndNearbyUsersComeBackInsideTheRadius() throws Exception {
		// user 1 is 500 m north, user 2 1000 m east, user 3 5000 m north
		String reply = "{\"result\":1,\"data\":[" + location(1, 0.005, 0, "10:02") + "," + location(2, 0, 0.01, "10:01")
				+ "," + location(3, 0.05, 0, "10:00") + "],\"info\":[" + info(1) + "," + info(2) + "," + info(3)
				+ "],\"location\":[" + location(1, 0.005, 0, "10:02") + "," + location(2, 0, 0.01, "10:01") + ","
				+ location(3, 0.05, 0, "10:00") + "]}";
		// Port 0 picks a free port; the handler answers every path with the same reply and records
		// the request body.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();

		final CountDownLatch done = new CountDownLatch(1);
		final List<Location> got = new ArrayList<Location>();
		// A one-element array lets the anonymous callback write the result code.
		final int[] result = {0};
		SyncX syncX = new SyncX("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php", Setting.encoding,
				RuntimeEnvironment.getApplication());
		syncX.setOnGetListByPlaceCallBack(new SyncX.GetListByPlaceCallBack() {
			public void OnGetListByPlaceCallBack(int r, List<Location> locations) {
				result[0] = r;
				got.addAll(locations);
				done.countDown();
			}
		});
		syncX.getListByPlace(LAT, LNG, 2000, 0, 0, 0, 0, 0, 0, 0, "", "", 0, 100, 50);
		// The latch blocks until the callback has run, for at most 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(1, result[0]);
		assertEquals(3, got.size());
		assertTrue(request.contains("s=getlistbyplace"));
		// The posted radius echoes the third argument of getListByPlace.
		assertTrue(request.contains("radius=2000"));

		// The box is widened 10000 m beyond the radius, so all three users fall inside it and the
		// radius check alone must drop user 3.
		double[] box = Functions.getLatLngRangeByPlace(LAT, LNG, 2000 + 10000);
		List<Location> near = new JSDBLocation(Setting.getJSDB()).getListByPlace(LAT, LNG, box[0], box[1], box[2],
				box[3], 2000, 0, 0, 0, 0, 0, 0, 0, 0, 100);
		// users inside the radius only, oldest update first
		assertEquals(2, near.size());
		// 0.005 degrees of latitude is about 556 m and 0.01 degrees of longitude here about 950 m,
		// both within 2000 m, while 0.05 degrees is about 5.6 km; user 2, updated at 10:01,
		// precedes user 1 at 10:02.
		assertEquals(2, near.get(0).userprimid);
		assertEquals(1, near.get(1).userprimid);
		// The stored latitude matches the reply's value to within 1e-9.
		assertEquals(LAT + 0.005, near.get(1).latitude, 1e-9);
	}

	/**
	 * The same location strings fill both the data and the location arrays of the reply.
	 */
	private static String location(int user, double dLat, double dLng, String time) {
		return "{\"primid\":" + user + ",\"userprimid\":" + user + ",\"latitude\":" + (LAT + dLat) + ",\"longitude\":"
				+ (LNG + dLng) + ",\"radius\":0,\"status\":1,\"updatetime\":\"2024-01-01 " + time + ":00\"}";
	}

	/**
	 * Minimal user info: username is "u" followed by the id.
	 */
	private static String info(int user) {
		return "{\"primid\":" + user + ",\"userprimid\":" + user + ",\"username\":\"u" + user
				+ "\",\"birthday\":\"1990-01-01\",\"updatetime\":\"2024-01-01 10:00:00\"}";
	}
}
