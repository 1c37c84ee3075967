/*
 * Tests the activity's HTTP, download and image-cache calls against a local HttpServer on a free
 * loopback port, started fresh for each test. The server echoes the method, headers and body on
 * /echo. It answers 404 with a body on /missing and without one on /gone, and it holds /files/
 * requests until the release latch opens, so a test can see a download while it is still busy.
 * Results that the activity hands to the engine are read back through Game.await, by call name and
 * count.
 */
package com.tordeno.dev.raz0r;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordeno.dev.slots2.Slots2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	private HttpServer server;
	private String base;
	/**
	 * Once counted down, the latch frees every held /files/ request and cannot be closed again, so
	 * a test that opens it early is served files at once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private final byte[] file = "slot machine reels".getBytes(StandardCharsets.UTF_8);
	private Slots2 a;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system choose a free port; base is then built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String echo = exchange.getRequestMethod() + " ua=" + exchange.getRequestHeaders().getFirst("User-Agent") + " x="
					+ exchange.getRequestHeaders().getFirst("X-Test") + " type=" + exchange.getRequestHeaders().getFirst("Content-type")
					+ " body=" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			answer(exchange, 200, echo.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/missing", exchange -> answer(exchange, 404, "not here".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/gone", exchange -> {
			// A length of -1 sends the 404 with no body at all, unlike /missing, which sends a
			// body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.createContext("/files/", exchange -> {
			try {
				// Holds the response until the test counts the latch down. An interrupt is
				// rethrown as IOException because that is the only checked exception a handler may
				// throw.
				release.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			answer(exchange, 200, file);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		a = Game.start().activity;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// The body length goes out as the content length before the body is written; closing the
		// stream ends the exchange.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@After
	public void stop() {
		// The latch is opened first so that a handler still waiting on it returns; stop(0) then
		// waits no time for open exchanges.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void requestsReachTheServerAndResultsReachTheEngine() throws Exception {
		// As the echoed methods show, type 1 sends a GET, 2 a POST and 3 a DELETE.
		Object get = a.HttpRequest_Alloc(1, base + "/echo");
		assertTrue(a.HttpRequest_SetUserAgent(get, "Raz0r/2"));
		assertTrue(a.HttpRequest_AddHeader(get, "X-Test", "yes"));
		// The second argument is the handle that the result is reported under.
		a.HttpRequest_Execute(get, 11, false);
		assertEquals(result(11, 200, "GET ua=Raz0r/2 x=yes type=null body="), Game.await("HttpRequestResult", 1).get(0));

		Object form = a.HttpRequest_Alloc(2, base + "/echo");
		// Only the first body set is sent, so the later SetBody and SetBodyBytes calls change
		// nothing. With the last Execute argument true, the body is URL-encoded, so a=1&b=2
		// arrives as a%3D1%26b%3D2; with false, raw bytes go as they are, under the same form
		// content type.
		a.HttpRequest_SetBody(form, "a=1&b=2");
		a.HttpRequest_SetBody(form, "c=3");
		a.HttpRequest_SetBodyBytes(form, new byte[] { 'x' });
		a.HttpRequest_Execute(form, 12, true);
		Object bytes = a.HttpRequest_Alloc(2, base + "/echo");
		a.HttpRequest_SetBodyBytes(bytes, "raw".getBytes(StandardCharsets.UTF_8));
		a.HttpRequest_Execute(bytes, 13, false);
		a.HttpRequest_Execute(a.HttpRequest_Alloc(3, base + "/echo"), 14, false);
		a.HttpRequest_Execute(a.HttpRequest_Alloc(1, base + "/missing"), 15, false);
		// A 404 with no body still reports 404, with an empty body of length 0.
		a.HttpRequest_Execute(a.HttpRequest_Alloc(1, base + "/gone"), 17, false);
		// Binding port 0 and closing the socket gives a port that nothing listens on, so this
		// request fails to connect and reports code 0, a null body and length 0.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		a.HttpRequest_Execute(a.HttpRequest_Alloc(1, "http://127.0.0.1:" + closed.getLocalPort() + "/"), 16, false);
		// Requests without SetUserAgent go out with the JVM's default agent, "Java/" followed by
		// the runtime version.
		String agent = "ua=Java/" + System.getProperty("java.version");
		// The order in which results arrive is not fixed, so they are compared as sorted sets.
		assertEquals(new TreeSet<String>(asList(result(11, 200, "GET ua=Raz0r/2 x=yes type=null body="),
				result(12, 200, "POST " + agent + " x=null type=application/x-www-form-urlencoded body=a%3D1%26b%3D2"),
				result(13, 200, "POST " + agent + " x=null type=application/x-www-form-urlencoded body=raw"), result(14, 200, "DELETE " + agent + " x=null type=null body="),
				result(15, 404, "not here"), "HttpRequestResult(16,0,null,0)", result(17, 404, ""))), new TreeSet<String>(Game.await("HttpRequestResult", 7)));
		// A type of 4 and a URL that cannot be parsed both give null instead of a request.
		assertNull(a.HttpRequest_Alloc(4, base + "/echo"));
		assertNull(a.HttpRequest_Alloc(1, "not a url"));
	}

	private static String result(int handle, int code, String body) {
		// For example, result(15, 404, "not here") gives HttpRequestResult(15,404,not here,8).
		return "HttpRequestResult(" + handle + "," + code + "," + body + "," + body.length() + ")";
	}

	@Test
	public void userAgentPartsComeFromTheDevice() {
		assertEquals("Android " + Build.VERSION.RELEASE, a.RZHttpUserAgent_GetOS());
		// "en" follows from the default locale of the Robolectric run.
		assertEquals("en", a.RZHttpUserAgent_GetLanguageCode());
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, a.RZHttpUserAgent_GetHardwareId());
	}

	@Test
	public void downloadIsBusyUntilTheFileIsSavedAndFailsOnABadUrl() throws Exception {
		File dir = new File(a.RZFile_GetCacheDir(), "downloads");
		assertEquals(URLDownloader.STATE_IDLE, a.URLDownloader_State());
		// The held /files/ request keeps the downloader busy, so the second Download, made while
		// busy, is dropped and other.bin is never written.
		a.URLDownloader_Download(base + "/files/reels.bin", dir.getPath());
		assertTrue(a.URLDownloader_IsBusy());
		a.URLDownloader_Download(base + "/files/other.bin", dir.getPath());
		release.countDown();
		while (a.URLDownloader_IsBusy()) Thread.sleep(10);
		assertEquals(URLDownloader.STATE_DONE, a.URLDownloader_State());
		assertArrayEquals(file, Files.readAllBytes(new File(dir, "reels.bin").toPath()));
		assertFalse(new File(dir, "other.bin").exists());

		// A 404 ends in STATE_FAILED; the error body is not saved as the file.
		a.URLDownloader_Download(base + "/missing", dir.getPath());
		while (a.URLDownloader_IsBusy()) Thread.sleep(10);
		assertEquals(URLDownloader.STATE_FAILED, a.URLDownloader_State());
	}

	@Test
	public void imagesAreCroppedScaledStoredLookedUpAndRemoved() throws IOException {
		File folder = new File(a.RZFile_GetCacheDir(), "images");
		// With the fourth argument true, the 40x20 image is cropped to its centred 20x20 square, x
		// 10 to 29, which is all red, and then scaled to 16x16. Red at both ends of row 8 shows
		// that no blue quarter survived.
		assertTrue(a.RZUrlImageCache_resizeAndStoreImage(png(40, 20), 16, 16, true, "avatar", base + "/a.png", folder.getPath(), "avatar.png"));
		File stored = new File(folder, "avatar.png");
		byte[] bytes = Files.readAllBytes(stored.toPath());
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(16, image.getWidth());
		assertEquals(16, image.getHeight());
		assertEquals(0xffff0000, image.getPixel(0, 8));
		assertEquals(0xffff0000, image.getPixel(15, 8));
		assertEquals(base + "/a.png", a.RZUrlImageCache_lookupUrl("avatar"));
		assertEquals(stored.getAbsolutePath(), a.RZUrlImageCache_lookupFilename("avatar"));
		// Removing the key deletes the stored file as well as both lookups.
		a.RZUrlImageCache_removeEntryForKey("avatar");
		assertFalse(stored.exists());
		assertNull(a.RZUrlImageCache_lookupUrl("avatar"));
		assertNull(a.RZUrlImageCache_lookupFilename("avatar"));
		// Bytes that do not decode as an image make the call return false.
		assertFalse(a.RZUrlImageCache_resizeAndStoreImage(new byte[] { 1, 2, 3 }, 16, 16, false, "junk", base, folder.getPath(), "junk.png"));
	}

	/** A red centre between blue left and right quarters, so only a centred crop is all red. */
	private static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff0000ff);
		// For a width of 40, the red band runs from x 10 to 29, exactly the centred square of a
		// 40x20 image.
		for (int x = width / 4; x < width * 3 / 4; x++) for (int y = 0; y < height; y++) bitmap.setPixel(x, y, 0xffff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect and the pixel colours survive
		// exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void requestedImageIsStoredAndHandedToTheEngine() throws Exception {
		// Opened at once, so the /files/ request below is answered without waiting.
		release.countDown();
		String path = new File(a.RZFile_GetCacheDir(), "img/reels.png").getPath();
		// 77 is the handle reported back in RequestImageResult; "reels" is the key for later
		// lookups, and "slot-3" is the user data stored under it.
		a.RZCachedUrlImage_requestImage(77, base + "/files/reels.png", path, "reels", "slot-3");
		assertEquals(asList("RequestImageResult(77,true," + path + ")"), Game.await("RequestImageResult", 1));
		assertEquals(path, a.RZCachedUrlImage_getImagePath("reels"));
		assertEquals("slot-3", a.RZCachedUrlImage_getUserData("reels"));
		assertArrayEquals(file, Files.readAllBytes(new File(path).toPath()));
		// A failed request reports false with a null path and keeps no entry for its key.
		// Game.await counts every result so far, so this one is at index 1.
		a.RZCachedUrlImage_requestImage(78, base + "/missing", path, "gone", "x");
		assertEquals("RequestImageResult(78,false,null)", Game.await("RequestImageResult", 2).get(1));
		assertNull(a.RZCachedUrlImage_getUserData("gone"));
	}
}
