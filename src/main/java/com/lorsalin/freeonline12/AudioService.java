/*
 * Keeps a single MediaPlayer and a PlaybackState, and routes every transition through setState.
 * setState mirrors the state into the playlist, broadcasts it, and starts or stops the
 * once-a-second position ticker on the Handler. Playing a track always releases the old player
 * first, so at most one player exists, and currentItem and prepared are reset along with it.
 * Completion advances the playlist automatically, while failed loads and player errors fall back
 * to Stopped and broadcast an error message.
 */
package com.lorsalin.freeonline12;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist that a screen hands it with android.media.MediaPlayer, one track at a time,
 * in the playlist's play order and repeat mode. Screens bind it (ServiceBinder) to read its state
 * and send it intents with the actions it hands out: play (a TRACK_INDEX of the playlist, or the
 * paused track again), pause, stop, next, previous; PLAY_IF_PAUSED resumes the paused track if
 * it is the given AUDIO_ITEM. Screens bind it with the action START. It broadcasts its state,
 * the now-playing text, the position while playing, each change of track, and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	static final String ACTION_PLAY = "com.lorsalin.freeonline12.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.lorsalin.freeonline12.audio.action.PAUSE";
	static final String ACTION_STOP = "com.lorsalin.freeonline12.audio.action.STOP";
	static final String ACTION_NEXT = "com.lorsalin.freeonline12.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.lorsalin.freeonline12.audio.action.PREVIOUS";
	static final String ACTION_PLAY_IF_PAUSED = "com.lorsalin.freeonline12.audio.action.PLAY_IF_PAUSED";

	static final String BROADCAST_STATE_CHANGED = "com.lorsalin.freeonline12.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.lorsalin.freeonline12.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.lorsalin.freeonline12.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.lorsalin.freeonline12.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.lorsalin.freeonline12.broadcast.ERROR";

	static final String EXTRA_TRACK_INDEX = "com.lorsalin.freeonline12.extra.TRACK_INDEX";
	static final String EXTRA_AUDIO_ITEM = "com.lorsalin.freeonline12.extra.AUDIO_ITEM";
	static final String EXTRA_STATE = "com.lorsalin.freeonline12.extra.STATE";
	static final String EXTRA_PLAYER_TYPE = "com.lorsalin.freeonline12.extra.PLAYER_TYPE";
	static final String EXTRA_SEEK_POSITION = "com.lorsalin.freeonline12.extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.lorsalin.freeonline12.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = "com.lorsalin.freeonline12.extra.ERROR_MESSAGE";

	/** How often the position is broadcast while playing, in ms. */
	private static final int POSITION_INTERVAL = 1000;

	private final ServiceBinder<AudioService> binder = new ServiceBinder<AudioService>(this);
	/**
	 * A Service is constructed on the main thread, so this Handler posts the ticker to the same
	 * thread that runs onStartCommand.
	 */
	private final Handler handler = new Handler();
	private Playlist playlist;
	private MediaPlayer player;
	/** The item the player holds: the playlist's cursor may move on while it plays. */
	private AudioItem currentItem;
	/**
	 * Set only in onPrepared and cleared in releasePlayer; position and duration are read from the
	 * player only while it is true.
	 */
	private boolean prepared;
	private PlaybackState state = PlaybackState.Stopped;
	private String nowPlayingText = "";
	/** Whether a screen may start its playlist on its own; screens clear it once the user acts. */
	private boolean autoResume = true;

	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			// The ticker stops itself once the state leaves Playing, and setState also removes it
			// on every change.
			if (state == PlaybackState.Playing) {
				sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED)
						.putExtra(EXTRA_SEEK_POSITION, getPosition()));
				handler.postDelayed(this, POSITION_INTERVAL);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent matches no action and does nothing.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
			// Resumes rather than restarts when paused and either no index was given or the index
			// names the paused track. For example, when paused on index 2, PLAY with index 2
			// continues from the paused position, while PLAY with 3 starts track 3 from the
			// beginning.
			if (state == PlaybackState.Paused && (index == -1
					|| (playlist != null && AudioItem.isSame(currentItem, playlist.getItem(index))))) {
				resume();
			}
			else if (playlist != null) {
				// An invalid index, including -1, keeps the cursor, unless the playlist has no
				// current item; the cursor then moves forward as if the user had chosen.
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentIndex(index);
				}
				else if (playlist.getCurrentItem() == null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
				}
				// playCurrent stops playback if the cursor still holds no item.
				playCurrent();
			}
		}
		else if (ACTION_PAUSE.equals(action)) {
			pause();
		}
		else if (ACTION_STOP.equals(action)) {
			stop();
		}
		else if (ACTION_NEXT.equals(action)) {
			// If moveToNext returns false, nothing changes and the current track keeps playing;
			// the same holds for previous.
			if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
				playCurrent();
			}
		}
		else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null && playlist.moveToPrevious()) {
				playCurrent();
			}
		}
		else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
			// Does nothing unless the paused track is the given one, so a screen can ask to resume
			// without restarting a different track.
			if (state == PlaybackState.Paused && AudioItem.isSame(currentItem, item)) {
				resume();
			}
		}
		// START_NOT_STICKY: the system does not recreate the service with a null intent after
		// killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Frees the MediaPlayer before the service goes away.
		releasePlayer();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/** The playlist that play, next and previous work on; the track playing goes on. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Joins a playlist just handed over to what plays: its cursor is put on the track playing,
	 * where it holds it, and the state and now-playing text are broadcast again for its screen.
	 */
	public void refreshPlaylist() {
		// Only while something is loaded. If indexOf returns -1, the new playlist lacks the track,
		// and the cursor is left where it was.
		if (playlist != null && currentItem != null && state != PlaybackState.Stopped) {
			int index = playlist.indexOf(currentItem);
			if (index != -1) {
				playlist.setCurrentIndex(index);
			}
		}
		// Broadcasts even when nothing changed, so a screen that just received the playlist learns
		// the current state and text.
		sendState();
		sendNowPlayingText();
	}

	/** Moves the playlist's cursor: the track that play starts next. */
	public void setCurrentIndex(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
	}

	public PlayOrder getPlayOrder() {
		// Without a playlist, the defaults are returned and the setters below do nothing.
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public void setPlayOrder(PlayOrder playOrder) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
		}
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	/**
	 * Whether a screen that comes up with its playlist starts it from its first track: nothing
	 * plays, and no user has chosen, paused or stopped a track yet (a screen clears the flag then).
	 */
	public boolean shouldAutoPlay() {
		// Only when stopped, so a screen that returns while a track plays or is paused does not
		// restart it.
		return autoResume && state == PlaybackState.Stopped;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isPreparing() {
		return state == PlaybackState.Preparing;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Nothing is loaded: stopped. */
	public boolean isIdle() {
		return state == PlaybackState.Stopped;
	}

	/** Preparing, playing or paused. */
	public boolean isActive() {
		return state != PlaybackState.Stopped;
	}

	/** A track is loaded and ready: position and duration can be read. */
	public boolean hasTrack() {
		return player != null && prepared;
	}

	/** The track playing comes over the network. */
	public boolean isStreaming() {
		return currentItem != null && isActive() && currentItem.isRemote();
	}

	/** The item loaded in the player, or null. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The title of the track playing, or its location where it has none; empty when none. */
	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** The position in ms, or -1 with no track loaded. */
	public int getPosition() {
		// Returns -1 rather than asking the player before onPrepared has set prepared.
		return hasTrack() ? player.getCurrentPosition() : -1;
	}

	/** The length of the track in ms, or -1 with no track loaded (or a live stream). */
	public int getDuration() {
		return hasTrack() ? player.getDuration() : -1;
	}

	public void seekTo(int position) {
		if (hasTrack()) {
			// The new position is broadcast at once rather than at the next tick.
			player.seekTo(position);
			sendBroadcast(new Intent(BROADCAST_POSITION_CHANGED)
					.putExtra(EXTRA_SEEK_POSITION, position));
		}
	}

	/** Loads the playlist's current track into a new player and starts preparing it. */
	private void playCurrent() {
		AudioItem item = playlist.getCurrentItem();
		// Releasing first means the old player never overlaps the new one, and currentItem is
		// cleared even when the cursor holds no item.
		releasePlayer();
		if (item == null) {
			setState(PlaybackState.Stopped);
			return;
		}
		currentItem = item;
		// An untitled track shows its location, such as its URL, as the now-playing text.
		setNowPlayingText(item.getTitle().length() > 0 ? item.getTitle() : item.getUrl());
		// Sent before loading starts, so screens learn the new index even if loading then fails.
		sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED)
				.putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				// An asset lies in the playlist's folder, as the screens open it too.
				String folder = playlist.getFolder();
				// For example, folder music and item a.mp3 open music/a.mp3; with an empty folder,
				// the item's path is opened as it stands.
				AssetFileDescriptor descriptor = getAssets().openFd(folder.length() > 0
						? folder + "/" + item.getUrl() : item.getUrl());
				player.setDataSource(descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				// The descriptor is closed once setDataSource has returned.
				descriptor.close();
			}
			else {
				player.setDataSource(item.getUrl());
			}
			// The state becomes Preparing before prepareAsync, so onPrepared always moves from
			// Preparing to Playing.
			setState(PlaybackState.Preparing);
			player.prepareAsync();
		}
		catch (IOException e) {
			// Both kinds of failure lead to the same release, Stopped state and error broadcast.
			fail();
		}
		catch (IllegalStateException e) {
			fail();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// prepared is set before start, so getPosition already works on the first tick, which
		// setState posts right after.
		prepared = true;
		mp.start();
		setState(PlaybackState.Playing);
	}

	/** A track ended: the next one in order plays, or playback stops at the end of the list. */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// AUTOMATIC lets the playlist apply its repeat mode; false means the end was reached, and
		// playback stops.
		if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
			playCurrent();
		}
		else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void fail() {
		releasePlayer();
		// Unlike stop, this keeps the now-playing text.
		setState(PlaybackState.Stopped);
		sendBroadcast(new Intent(BROADCAST_ERROR)
				.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_playing_track)));
	}

	private void pause() {
		// Outside Playing, for example while Preparing, the request is ignored.
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void resume() {
		if (state == PlaybackState.Paused) {
			player.start();
			setState(PlaybackState.Playing);
		}
	}

	private void stop() {
		releasePlayer();
		setState(PlaybackState.Stopped);
		setNowPlayingText("");
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		// After any release, the service reports no item until playCurrent sets one.
		currentItem = null;
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			// Every transition is mirrored into the playlist as well as broadcast.
			playlist.setState(newState);
		}
		sendState();
		// Removing first keeps at most one ticker pending, even if Playing is set twice in a row.
		handler.removeCallbacks(positionTicker);
		if (newState == PlaybackState.Playing) {
			handler.post(positionTicker);
		}
	}

	private void sendState() {
		sendBroadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
				.putExtra(EXTRA_PLAYER_TYPE, 0));
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		sendNowPlayingText();
	}

	private void sendNowPlayingText() {
		sendBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED)
				.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
	}
}
