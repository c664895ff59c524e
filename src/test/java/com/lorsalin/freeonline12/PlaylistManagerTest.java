/*
 * Runs a playlist manager's intents on the test thread and checks the status it records and the
 * broadcast it sends last. A small HttpServer on the loopback interface serves a fixed feed, plus
 * a path that holds its request open until a latch is released. PlaylistBuilder expansion is
 * called directly, so its network reads and cancellation can be timed against that server. The
 * tracks helper gives every track a numbered title.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A screen's playlist manager saves its playlist and loads it back, fresh, stale or missing; the
 * expander it runs reads a podcast feed from a small HTTP server on 127.0.0.1 into tracks, and
 * stops when cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Action and broadcast names are built on this prefix, while the extras' keys use a different
	 * one, "com.lorsalin.freeonline12.PlaylistManager".
	 */
	private static final String MANAGER = "com.lorsalin.freeonline12.Audio71375.PlaylistManager";
	/**
	 * Three items, where the middle one has no enclosure: expansion must skip it, so one asset
	 * plus this feed gives three tracks, not four.
	 */
	private static final String FEED = "<?xml version=\"1.0\"?>\n"
			+ "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
			+ "<channel><title>Talks</title>"
			+ "<item><title>First</title><description>One</description>"
			+ "<itunes:author>Ann</itunes:author><pubDate>Mon, 02 Mar 2026 10:00:00 GMT</pubDate>"
			+ "<enclosure url=\"http://127.0.0.1/first.mp3\" type=\"audio/mpeg\"/></item>"
			+ "<item><title>No audio</title></item>"
			+ "<item><title>Second</title><description>Two</description>"
			+ "<enclosure url=\"http://127.0.0.1/second.mp3\" type=\"audio/mpeg\"/></item>"
			+ "</channel></rss>";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counted down when the slow handler receives a request, so the test can cancel while the
	 * request is surely in flight.
	 */
	private final CountDownLatch requested = new CountDownLatch(1);
	/**
	 * Holds the slow handler for up to ten seconds; stopServer releases it so server.stop is not
	 * kept waiting on that exchange.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and url reads it back from the running
		// server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", exchange -> {
			byte[] body = FEED.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.createContext("/slow.xml", exchange -> {
			requested.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// The exchange is closed with no headers sent, so a reader that gets past the wait
			// still receives no feed.
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Released before stopping, so a handler still waiting ends at once.
		release.countDown();
		server.stop(0);
	}

	@Test
	public void savesAndLoadsFreshStaleOrMissing() throws Exception {
		// The service is only created; onHandleIntent is called directly below, so each request
		// finishes before the asserts that follow it.
		Audio71375_PlaylistManager manager = Robolectric
				.buildService(Audio71375_PlaylistManager.class).create().get();
		// The test never saved none.json, so loading it must end in NOT_FOUND and a NOT_LOADED
		// broadcast.
		manager.onHandleIntent(load("none.json"));
		assertEquals(PlaylistStatus.NOT_FOUND, Audio71375_PlaylistManager.readStatus(app));
		assertEquals(MANAGER + ".broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());

		Playlist saved = tracks(new String[] { "a.mp3", "http://127.0.0.1/b.mp3" },
				new String[] { "asset", "url" }).setOwner("Audio71375")
				.setRepeatMode(RepeatMode.ALL_TRACKS).build();
		// SAVE writes whatever playlist is current, so it is set first.
		Audio71375_PlaylistManager.setCurrentPlaylist(saved);
		manager.onHandleIntent(new Intent(MANAGER + ".action.SAVE")
				.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", "list.json"));
		assertEquals(PlaylistStatus.SAVED, Audio71375_PlaylistManager.readStatus(app));
		assertEquals(MANAGER + ".broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());

		// Clearing the current playlist means the loaded one can only come from list.json.
		Audio71375_PlaylistManager.setCurrentPlaylist(null);
		manager.onHandleIntent(load("list.json"));
		assertEquals(PlaylistStatus.FRESH, Audio71375_PlaylistManager.readStatus(app));
		assertEquals(MANAGER + ".broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
		Playlist loaded = Audio71375_PlaylistManager.getCurrentPlaylist();
		// A different object with the same fields shows the playlist was rebuilt from the file.
		assertNotSame(saved, loaded);
		assertEquals("Test/playlist", loaded.getId());
		assertEquals("Audio71375", loaded.getOwner());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals(2, loaded.size());
		// "Track 2" is the title the tracks helper gives the second entry.
		assertEquals("Track 2", loaded.getItem(1).getTitle());
		assertEquals("http://127.0.0.1/b.mp3", loaded.getItem(1).getUrl());
		assertEquals(TrackLocationType.URL, loaded.getItem(1).getSource());

		// Past the given age the saved playlist is stale and not loaded.
		Thread.sleep(20);
		// After the 20 ms sleep the file is older than the 10 ms limit.
		manager.onHandleIntent(load("list.json")
				.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.MAX_AGE_MILLISECS", 10L));
		assertEquals(PlaylistStatus.STALE, Audio71375_PlaylistManager.readStatus(app));
		assertEquals(MANAGER + ".broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		// A stale load leaves the earlier playlist in place.
		assertEquals(loaded, Audio71375_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void expandsFeedTracksIntoTheTracksOfTheFeed() {
		// build performs the expansion, fetching the feed from the server synchronously on this
		// thread.
		Playlist expanded = tracks(new String[] { "a.mp3", url("/feed.xml") },
				new String[] { "asset", "feed" }).build();
		assertEquals(3, expanded.size());
		assertEquals("a.mp3", expanded.getItem(0).getUrl());
		AudioItem first = expanded.getItem(1);
		assertEquals("First", first.getTitle());
		assertEquals("One", first.getDescription());
		assertEquals("http://127.0.0.1/first.mp3", first.getUrl());
		assertEquals(TrackLocationType.URL, first.getSource());
		assertEquals("Ann", first.getArtist());
		assertEquals("Talks", first.getAlbum());
		// The expected year is the year in the first item's pubDate.
		assertEquals("2026", first.getYear());
		assertEquals("http://127.0.0.1/second.mp3", expanded.getItem(2).getUrl());

		// A feed that can't be read gives no playlist: the manager reports ERROR_EXPANDING.
		assertNull(tracks(new String[] { url("/missing.xml") }, new String[] { "feed" }).build());
	}

	@Test
	public void cancelStopsAnExpansionWhileItReads() throws Exception {
		// A one-element array lets the lambda hand back the result; join makes the write visible
		// to this thread.
		Playlist[] result = new Playlist[1];
		PlaylistBuilder running = tracks(new String[] { url("/slow.xml") },
				new String[] { "feed" });
		// build runs on its own thread because the slow handler would block it.
		Thread thread = new Thread(() -> result[0] = running.build());
		thread.start();
		// Waiting for the request guarantees the cancel lands while the feed is being read, not
		// before.
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		assertTrue(running.isRunning());
		running.cancel();
		// The handler would wait ten seconds, so finishing within five shows the cancel ended the
		// read.
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertNull(result[0]);
		assertTrue(running.isCancelled());
	}

	/**
	 * Titles are also passed as the descriptions, so entry i gets "Track i+1" for both.
	 */
	private PlaylistBuilder tracks(String[] files, String[] types) {
		String[] titles = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			titles[i] = "Track " + (i + 1);
		}
		return new PlaylistBuilder("Test/playlist", "Test").addTracks(files, titles, titles,
				types);
	}

	/**
	 * The port is only known after startServer binds port 0.
	 */
	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static Intent load(String filename) {
		return new Intent(MANAGER + ".action.LOAD")
				.putExtra("com.lorsalin.freeonline12.PlaylistManager.extra.FILENAME", filename);
	}

	/**
	 * The newest broadcast is last; the list must be non-empty, or get throws.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void aCancelBeforeAnExpandIsReportedOnce() {
		Audio71430_PlaylistManager manager = Robolectric
				.buildService(Audio71430_PlaylistManager.class).create().get();
		// An empty playlist is made current before the expand is sent.
		Audio71430_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Test/playlist", "Test").build());
		// The cancel is delivered through onStartCommand before the expand is handled, so the
		// expand starts with a cancel already pending.
		manager.onStartCommand(new Intent(Audio71430_PlaylistManager.ACTION_CANCEL), 0, 1);
		manager.onHandleIntent(new Intent(Audio71430_PlaylistManager.ACTION_EXPAND)
				.putExtra(Audio71430_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio71430_track_files)
				.putExtra(Audio71430_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio71430_track_titles)
				.putExtra(Audio71430_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio71430_track_descriptions)
				.putExtra(Audio71430_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio71430_track_types));
		// Every BROADCAST_ERROR is counted, so a cancel reported twice, once for the cancel and
		// again for the expand, fails the count of one.
		int errors = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (Audio71430_PlaylistManager.BROADCAST_ERROR.equals(sent.getAction())) {
				errors++;
				assertEquals("CANCELLED_EXPANDING", sent.getStringExtra(Audio71430_PlaylistManager.EXTRA_STATUS));
			}
		}
		assertEquals(1, errors);
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio71430_PlaylistManager.readStatus(app));
	}
}
