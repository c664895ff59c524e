/*
 * Drives AudioService the way the playlist screens do: it is bound once to get the instance, each
 * command then goes in as a start intent, and results are read from its getters and from the last
 * STATE_CHANGED broadcast. Playback runs on Robolectric's ShadowMediaPlayer, and idle advances the
 * looper clock so that tracks reach their end.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService, bound and driven by intents as the playlist screens do it, plays a playlist of
 * three tracks under Robolectric's MediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * The URLs are never fetched; each is registered with ShadowMediaPlayer before the service is
	 * created.
	 */
	private static final String[] FILES = {
			"http://127.0.0.1/one.mp3", "http://127.0.0.1/two.mp3", "http://127.0.0.1/three.mp3" };
	/**
	 * Each track lasts 3000 ms, so idle(LENGTH) brings the playing track to its end.
	 */
	private static final int LENGTH = 3000;

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AudioService> controller;
	private AudioService audioService;
	private Playlist playlist;

	@Before
	public void bindService() {
		for (String file : FILES) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file),
					new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		}
		controller = Robolectric.buildService(AudioService.class).create();
		// bindService then hands out the binder of the controller's own instance, so audioService
		// and the service that gets intents are one object.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioService.class), controller.get().onBind(null));
		app.bindService(new Intent("com.lorsalin.freeonline12.audio.action.START", null, app,
				AudioService.class), new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
						audioService = (AudioService) ((ServiceBinder) binder).getService();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
		// onServiceConnected arrives through the main looper; until this idle, audioService is
		// null.
		idle(0);
		// Each track's type is "url", a name that TrackLocationType.fromName reads as URL.
		playlist = new PlaylistBuilder(app).setId("Test/playlist")
				.addTracks(FILES, new String[] { "One", "Two", "Three" },
						new String[] { "", "", "" }, new String[] { "url", "url", "url" })
				.build();
		audioService.setPlaylist(playlist);
	}

	@Test
	public void playsMovesAndRepeatsThroughThePlaylist() {
		// Index 0 plays One; -1 below sends no index, so next and previous move from the current
		// track.
		send(audioService.getPlayAction(), 0);
		assertPlaying("One");
		send(audioService.getNextAction(), -1);
		assertPlaying("Two");
		send(audioService.getPreviousAction(), -1);
		assertPlaying("One");

		// A track that ends is played again under ONE_TRACK, the next one under OFF.
		audioService.setRepeatMode(RepeatMode.ONE_TRACK);
		idle(LENGTH);
		assertPlaying("One");
		audioService.setRepeatMode(RepeatMode.OFF);
		idle(LENGTH);
		assertPlaying("Two");

		// After the last track the list starts again only under ALL_TRACKS.
		send(audioService.getNextAction(), -1);
		audioService.setRepeatMode(RepeatMode.ALL_TRACKS);
		idle(LENGTH);
		assertPlaying("One");
		send(audioService.getPreviousAction(), -1);
		assertPlaying("Three");
		audioService.setRepeatMode(RepeatMode.OFF);
		// Three ends under OFF with no next track, so playback stops.
		idle(LENGTH);
		assertEquals(PlaybackState.Stopped, audioService.getState());
		assertEquals("Stopped", lastState());

		// Shuffled, next plays every track once, then (under ALL_TRACKS) the first one again.
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		audioService.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(audioService.getPlayAction(), 0);
		// Three distinct titles prove that the three nexts played each track once.
		Set<String> played = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			played.add(audioService.getNowPlayingText());
			send(audioService.getNextAction(), -1);
		}
		assertPlaying("One");
		assertEquals(3, played.size());
	}

	@Test
	public void pauseAndStopChangeTheStateAndBroadcastIt() {
		// Index 1 plays Two; idle(1000) then moves the position one second in.
		send(audioService.getPlayAction(), 1);
		assertPlaying("Two");
		idle(1000);
		send(audioService.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, audioService.getState());
		assertEquals("Paused", lastState());
		int position = audioService.getPosition();
		idle(1000);
		// While paused, a second of idle leaves the position where it was.
		assertEquals(position, audioService.getPosition());

		// Play without an index resumes the paused track where it was.
		send(audioService.getPlayAction(), -1);
		assertPlaying("Two");
		assertEquals(position, audioService.getPosition());

		send(audioService.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, audioService.getState());
		assertEquals("Stopped", lastState());
		// Stop clears the now-playing text and reports position -1.
		assertEquals("", audioService.getNowPlayingText());
		assertEquals(-1, audioService.getPosition());
	}

	/** Sends the service an intent as a screen does, with a TRACK_INDEX where it is not -1. */
	private void send(String action, int trackIndex) {
		Intent intent = new Intent(action, null, app, audioService.getClass());
		// Without the extra, the service gets no TRACK_INDEX at all.
		if (trackIndex != -1) {
			intent.putExtra("com.lorsalin.freeonline12.extra.TRACK_INDEX", trackIndex);
		}
		// withIntent hands the intent to the controller's instance, and idle(0) runs whatever the
		// command posted.
		controller.withIntent(intent).startCommand(0, 1);
		idle(0);
	}

	private void assertPlaying(String title) {
		assertEquals(PlaybackState.Playing, audioService.getState());
		assertEquals("Playing", lastState());
		assertEquals(title, audioService.getNowPlayingText());
		// The duration matches the one registered in bindService.
		assertTrue(audioService.getDuration() == LENGTH);
	}

	/** The STATE extra of the last STATE_CHANGED broadcast. */
	private String lastState() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("com.lorsalin.freeonline12.broadcast.STATE_CHANGED".equals(sent.get(i).getAction())) {
				return sent.get(i).getStringExtra("com.lorsalin.freeonline12.extra.STATE");
			}
		}
		return null;
	}

	private void idle(int millis) {
		// idleFor moves Robolectric's main looper clock forward and runs the tasks due by then; 0
		// runs only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
