/*
 * Drives AudioCacheService end to end against a local HTTP server: a download through the helper
 * services it starts, a second request served from the kept copy, the map saved on destroy and
 * reloaded by a new instance, and a delete. A second test checks that a 404 or an HTML reply
 * leaves no copy and sends an ERROR broadcast. Robolectric does not run started services by
 * itself, so runStartedServices creates each one, and await pumps the main looper until work on
 * background threads shows up.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * AudioCacheService downloads a track from a small HTTP server on 127.0.0.1 into the app's
 * storage, keeps it in its map, which a new service loads again from the saved file, and deletes
 * it; the services it starts (FileDownloader, AudioCacheSaver, AudioCacheLoader) run as started.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Only the bytes matter: the test compares the saved copy with them and never checks their
	 * format.
	 */
	private static final byte[] TRACK = "ID3 not really an mp3".getBytes();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port, which is read back into base once the server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			String path = exchange.getRequestURI().getPath();
			// Paths ending in .mp3 get TRACK as audio/mpeg and others get an HTML page; paths
			// starting with /missing get 404, so /missing.mp3 is a 404 and /page.html is a 200
			// page of the wrong type.
			byte[] body = path.endsWith(".mp3") ? TRACK : "<html></html>".getBytes();
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/html");
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsKeepsReloadsAndDeletesACopy() throws Exception {
		final String url = base + "/track.mp3";
		ServiceController<AudioCacheService> controller = startCacheService();
		final AudioCacheService service = controller.get();
		// The third argument comes back as the AUTOPLAY extra of the DOWNLOADED broadcast checked
		// below.
		assertTrue(service.download(url, false, true));
		runStartedServices();
		await(() -> service.getStatus(url) == CacheState.DOWNLOADED);
		assertTrue(service.isCached(url));
		File copy = new File(service.getPath(url));
		assertTrue(copy.getPath().startsWith(service.getCacheDirectory()));
		assertEquals(new String(TRACK), new String(Files.readAllBytes(copy.toPath())));
		Intent downloaded = lastBroadcast("com.lorsalin.freeonline12.AudioCache.broadcast.DOWNLOADED");
		assertEquals(url, downloaded.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI"));
		assertTrue(downloaded.getBooleanExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false));

		// A second request finds the copy and does not download it again.
		assertTrue(service.download(url, false, false));
		assertEquals(CacheState.READY, service.getStatus(url));
		// No service was started for the second request, so nothing was downloaded.
		assertEquals(null, shadowOf(app).getNextStartedService());

		// The map is saved when the service ends, and a new one loads it.
		controller.destroy();
		// The destroyed service has started the saver, which runs here; its SAVED broadcast marks
		// the map as written.
		runStartedServices();
		await(() -> lastBroadcast("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.SAVED") != null);
		final AudioCacheService again = startCacheService().get();
		assertTrue(again.isCached(url));
		assertEquals(copy.getPath(), again.getPath(url));
		assertEquals(CacheState.READY, again.getStatus(url));

		assertTrue(again.deleteItem(url));
		await(() -> !again.contains(url));
		assertFalse(copy.exists());
		assertFalse(again.isCached(url));
		assertEquals(url, lastBroadcast("com.lorsalin.freeonline12.AudioCache.broadcast.DELETED")
				.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI"));
	}

	@Test
	public void aFailedDownloadKeepsNoCopy() throws Exception {
		final AudioCacheService service = startCacheService().get();
		// Not found, and a page where a track was asked for.
		for (final String url : new String[] { base + "/missing.mp3", base + "/page.html" }) {
			assertTrue(service.download(url, false, false));
			runStartedServices();
			await(() -> service.getStatus(url) == CacheState.ERROR);
			assertFalse(service.isCached(url));
			// getPath still gives a path for a failed URL, and no file exists there.
			assertFalse(new File(service.getPath(url)).exists());
			Intent error = lastBroadcast("com.lorsalin.freeonline12.AudioCache.broadcast.ERROR");
			// The error broadcast names the URL in its FILE extra, not in FROM_URI.
			assertEquals(url, error.getStringExtra("com.lorsalin.freeonline12.extra.FILE"));
			assertTrue(error.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE").length() > 0);
		}
	}

	/** Creates the service and switches it to its map file, as a screen's connection does. */
	private ServiceController<AudioCacheService> startCacheService() throws Exception {
		ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
		// switchCache starts the loader service; once run here, loading is done when
		// loadingFilename is empty.
		controller.get().switchCache("Test_cache.dat");
		runStartedServices();
		await(() -> controller.get().loadingFilename.isEmpty());
		return controller;
	}

	@SuppressWarnings("unchecked")
	private void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The started intent's component names the class, so any of the cache helper services
			// can be built; the cast is unchecked.
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// startCommand(0, 1) delivers the intent with no flags and start id 1.
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searches from the end, so the newest matching broadcast wins.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) return sent.get(i);
		}
		return null;
	}

	/** Runs the main looper until the services working in their own threads have got there. */
	private void await(BooleanSupplier done) throws InterruptedException {
		// Waits ten seconds at most, after which the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Idling delivers whatever the worker threads posted to the main thread; the short
			// sleep lets those threads go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
