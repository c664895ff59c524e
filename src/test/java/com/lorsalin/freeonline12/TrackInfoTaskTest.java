/*
 * Runs FileTrackInfoTask and RemoteTrackInfoTask with listeners that store what they receive in
 * the fields below. The test waits on get() for the background part, then idles the main looper so
 * the result reaches the listener before the asserts. File tags come from Robolectric's metadata
 * retriever shadow. Stream metadata comes from a local HttpServer serving a comma-separated status
 * page, or from a port with nothing listening. The last test saves a playlist screen's state while
 * its track info dialog is up and builds a new screen from that state.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The track info lookups as the playlist screens start them: tags of a file, and the metadata of
 * a live stream read from its server's status page, each handed to the screen's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	/**
	 * Set only by the listeners; JUnit makes a new instance per test, so each starts null and
	 * stays null if the listener is never called.
	 */
	private TrackInfo trackInfo;
	private StreamMetadata metadata;

	@Test
	public void tagsOfAFileComeBackToTheListener() throws Exception {
		String path = "/sdcard/Music/track.mp3";
		// The shadow returns tags only for a data source equal to this one, so the task must open
		// the same path string.
		DataSource source = DataSource.toDataSource(path);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

		new FileTrackInfoTask(info -> trackInfo = info).execute(path).get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("The Artist", trackInfo.getArtist());
		assertEquals("The Album", trackInfo.getAlbum());
		assertEquals("1999", trackInfo.getYear());
	}

	@Test
	public void streamMetadataIsReadFromTheStreamServer() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress() when the url is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The task must request /7.html on the stream's host and port; the stream path ;stream.mp3
		// itself is never served.
		server.createContext("/7.html", exchange -> {
			// Fields in order are current listeners, status, peak, max, unique and bitrate, then
			// the title; the title keeps its own comma, so only the first six commas may split
			// fields.
			byte[] page = "<html><body>12,1,40,100,9,128,Band - Song, live</body></html>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
		try {
			new RemoteTrackInfoTask(meta -> metadata = meta)
					.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3").get();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Stopped in finally so a failing task does not leave the port bound for later tests.
			server.stop(0);
		}

		assertEquals(12, metadata.getCurrentListeners());
		assertEquals(1, metadata.getStatus());
		assertEquals(40, metadata.getPeakListeners());
		assertEquals(100, metadata.getMaxListeners());
		assertEquals(9, metadata.getUniqueListeners());
		assertEquals(128, metadata.getBitrate());
		assertEquals("Band - Song, live", metadata.getSongTitle());
	}

	@Test
	public void anUnreachableStreamReportsNoMetadata() throws Exception {
		// A free port is bound and closed at once, so a connection to it is most likely refused.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		new RemoteTrackInfoTask(meta -> metadata = meta).execute("http://127.0.0.1:" + port + "/").get();
		shadowOf(Looper.getMainLooper()).idle();

		// assertSame: failure must give the shared empty instance, not null and not a new object.
		assertSame(StreamMetadata.empty(), metadata);
	}

	/**
	 * A screen made again while its "getting track info" dialog is up for an asset track shows
	 * that dialog again before its playlist manager has handed the playlist back.
	 */
	@Test
	public void aScreenMadeAgainShowsTrackInfoBeforeItsPlaylistIsBack() throws Exception {
		HttpServer server = PlaylistScreensTest.startServer();
		try {
			ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
			ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
			// The server is started before the screen opens so that the playlist's tracks can be
			// fetched.
			SherlockListActivity screen = PlaylistScreensTest.open("Audio71415", audio, cache);
			PlaylistScreensTest.runServices(audio, cache,
					() -> screen.getListAdapter() != null && !screen.getListAdapter().isEmpty());
			// The screen is handed a context item of group 6 and id 0, which the test expects to
			// bring up the track info dialog.
			RoboMenuItem trackInfo = new RoboMenuItem(0);
			trackInfo.setGroupId(6);
			screen.onContextItemSelected(trackInfo);
			Bundle state = new Bundle();
			// Instrumentation saves state the way the system does before a screen is rebuilt.
			new Instrumentation().callActivityOnSaveInstanceState(screen, state);

			// Robolectric restores no managed dialog: the new screen shows it as the system would.
			SherlockListActivity again = Robolectric.buildActivity(screen.getClass(), screen.getIntent())
					.setup(state).get();
			// Shown right after setup and before runServices, so the dialog must fill in while no
			// playlist has come back yet.
			again.showDialog(3);
			// Waits only for an adapter to exist, not for it to hold tracks.
			PlaylistScreensTest.runServices(audio, cache, () -> again.getListAdapter() != null);
			TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
			assertEquals("Tone one", title.getText().toString());
		} finally {
			server.stop(0);
		}
	}
}
