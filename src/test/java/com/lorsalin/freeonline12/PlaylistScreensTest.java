/*
 * Runs each playlist screen named in screens() through its jobs: playing, seeking, shuffle and
 * repeat, track info, ringtones, sharing, offline copies, menus and error toasts. Before each test
 * a local HttpServer starts, the two services are created as Robolectric controllers, and open()
 * starts the screen through the Launcher list with those service binders, so the screen and the
 * assertions share the same service objects. Every action is followed by runServices, which idles
 * the main looper and delivers queued service intents until a condition holds or ten seconds pass.
 * Track titles and types are read from string arrays named after the screen.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the playlist screens, each run on every screen of the list below, opened from the
 * launcher as the app does it. Their tracks (see the README) are played by Robolectric's
 * MediaPlayer; the network tracks, the stream's status page and the feeds come from a server on
 * this machine at the address that the screens' track arrays name.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistScreensTest {
	/**
	 * Fixed port of the local server, also used to build the feed enclosure URLs; if another run
	 * holds it, startServer keeps retrying.
	 */
	static final int PORT = 8765;
	/**
	 * Duration in milliseconds that every media source reports, so the seek bar max is 3000, the
	 * total time reads "0:03", and idle(LENGTH) plays a track to its end.
	 */
	private static final int LENGTH = 3000;
	/** Set, the server has no feed. */
	static boolean feedFails;

	/**
	 * The name pattern labels each run with the screen's class name.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// Each row is the single constructor argument; open() matches it against the end of the
		// class name of the activity the launcher starts.
		return Arrays.asList(new Object[][] {
				{ "Audio71375" },
				{ "Audio71379" },
				{ "Audio71382" },
				{ "Audio71384" },
				{ "Audio71389" },
				{ "Audio71390" },
				{ "Audio71391" },
				{ "Audio71392" },
				{ "Audio71394" },
				{ "Audio71396" },
				{ "Audio71398" },
				{ "Audio71399" },
				{ "Audio71400" },
				{ "Audio71401" },
				{ "Audio71403" },
				{ "Audio71415" },
				{ "Audio71416" },
				{ "Audio71418" },
				{ "Audio71419" },
				{ "Audio71420" },
				{ "Audio71421" },
				{ "Audio71422" },
				{ "Audio71428" },
				{ "Audio71429" },
				{ "Audio71430" },
				{ "Audio71433" },
				{ "Audio71434" },
				{ "Audio71436" },
				{ "Audio71440" },
				{ "Audio71443" },
				{ "Audio71444" },
				{ "Audio71445" },
				{ "Audio71447" },
				{ "Audio71448" },
				{ "Audio71450" },
				{ "Audio71451" },
				{ "Audio71374" },
				{ "Audio71376" },
				{ "Audio71377" },
				{ "Audio71380" },
				{ "Audio71381" },
				{ "Audio71383" },
				{ "Audio71385" },
				{ "Audio71386" },
				{ "Audio71388" },
				{ "Audio71393" },
				{ "Audio71395" },
				{ "Audio71402" },
				{ "Audio71414" },
				{ "Audio71417" },
				{ "Audio71423" },
				{ "Audio71424" },
				{ "Audio71425" },
				{ "Audio71426" },
				{ "Audio71427" },
				{ "Audio71431" },
				{ "Audio71432" },
				{ "Audio71435" },
				{ "Audio71438" },
				{ "Audio71439" },
				{ "Audio71441" },
				{ "Audio71442" },
				{ "Audio71446" },
				{ "Audio71449" },
		});
	}

	/**
	 * Simple class name of the screen, also the prefix of its resources, e.g. "Audio71431" +
	 * "_track_titles".
	 */
	private final String name;
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Created once per test and kept when openScreen runs again, so service state carries over to
	 * the reopened screen.
	 */
	private ServiceController<AudioService> audio;
	private ServiceController<AudioCacheService> cache;
	private SherlockListActivity screen;
	/**
	 * Parallel to types and to the other track arrays, indexed by list position; types seen here
	 * are "asset", "live_stream", "url" and "feed".
	 */
	private String[] titles;
	private String[] types;

	public PlaylistScreensTest(String name) {
		this.name = name;
	}

	@Before
	public void openTheScreen() throws Exception {
		// Started before the screen opens, so any feed or network track the screen loads at start
		// can be fetched.
		server = startServer();
		// Every source reports LENGTH milliseconds and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
		// Storage starts mounted; reportsWhatItCanNotDo switches it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		audio = Robolectric.buildService(AudioService.class).create();
		cache = Robolectric.buildService(AudioCacheService.class).create();
		openScreen();
		// Read after openScreen because array() looks up resources through the screen.
		titles = array("_track_titles");
		types = array("_track_types");
	}

	@After
	public void stopServer() {
		// feedFails is static, so it is reset here or it would carry into later tests.
		feedFails = false;
		// A delay of zero stops the server at once and frees the port for the next test.
		server.stop(0);
	}

	private void openScreen() throws Exception {
		screen = open(name, audio, cache);
		// Waits until the cache has no file loading and the list adapter exists with at least one
		// row; otherwise runServices fails after ten seconds.
		runServices(() -> cache.get().loadingFilename.isEmpty() && screen.getListAdapter() != null
				&& !screen.getListAdapter().isEmpty());
	}

	/**
	 * Opens a screen from the launcher's list, with the services it binds (the system would
	 * create them).
	 */
	static SherlockListActivity open(String name, ServiceController<AudioService> audio,
			ServiceController<AudioCacheService> cache) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// When the screen binds with an intent matching this one, Robolectric hands back this
		// binder, so the screen drives the same AudioService the test inspects.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.lorsalin.freeonline12.audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), audio.get().onBind(null));
		// The cache service is bound with a plain intent that has no action, which is also how
		// runServices recognises its binds.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.get().onBind(null));
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		ListView list = launcher.getListView();
		// Clicks each launcher row in turn and checks the activity it started; rows for other
		// screens are passed over.
		for (int i = 0; i < list.getCount(); i++) {
			shadowOf(list).performItemClick(i);
			Intent opened = shadowOf(launcher).getNextStartedActivity();
			if (opened.getComponent().getClassName().endsWith("." + name)) {
				// Built from the launcher's intent so the screen sees what the launcher put in it;
				// setup and visible bring it to a resumed, attached state.
				SherlockListActivity screen = Robolectric.buildActivity(
						Class.forName(opened.getComponent().getClassName())
								.asSubclass(SherlockListActivity.class), opened)
						.setup().visible().get();
				// Runs what the screen posted while starting before the caller sees it.
				shadowOf(Looper.getMainLooper()).idle();
				return screen;
			}
		}
		throw new AssertionError("No " + name + " in the launcher's list");
	}

	@Test
	public void showsItsPlaylist() {
		// The expected title comes from a string resource named name + "_title".
		assertEquals(screen.getString(id("string", name + "_title")), screen.getTitle().toString());
		String[] descriptions = array("_track_descriptions");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < titles.length; i++) {
			// An expandable screen's feed shows as the tracks that the feed lists.
			expected.addAll(types[i].equals("feed")
					? Arrays.asList("Episode one|First episode", "Episode two|Second episode")
					: Arrays.asList(titles[i] + "|" + descriptions[i]));
		}
		assertEquals(expected, shownTracks());
		// A feed row becomes two episode rows, so any feed makes the list longer than the title
		// array, e.g. three titles with one feed give four rows.
		boolean expandable = expected.size() > titles.length;
		assertEquals(expandable, menu().findItem(R.id.refresh) != null);
		if (expandable) {
			// A refresh reloads the feed through the services and must leave the same rows.
			assertTrue(screen.onOptionsItemSelected(menu().findItem(R.id.refresh)));
			runServices(() -> true);
			assertEquals(expected, shownTracks());
		}
	}

	/**
	 * Builds "title|description" from text1 and text2 of a fresh view for each row, the same form
	 * that showsItsPlaylist expects.
	 */
	private List<String> shownTracks() {
		List<String> shown = new ArrayList<String>();
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
					+ ((TextView) row.findViewById(android.R.id.text2)).getText());
		}
		return shown;
	}

	@Test
	public void playsATappedTrackAndTheControlsFollowTheService() {
		shadowOf(screen.getListView()).performItemClick(0);
		assertPlaying(0);
		click(R.id.pause);
		assertTrue(audio.get().isPaused());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
		click(R.id.play);
		assertPlaying(0);
		click(R.id.next);
		assertPlaying(1);
		click(R.id.prev);
		assertPlaying(0);
	}

	@Test
	public void theSeekBarAndTimesFollowPlaybackAndDraggingSeeks() {
		shadowOf(screen.getListView()).performItemClick(0);
		runServices(() -> true);
		// Moves the looper clock one second into the track, giving progress of at least 1000 and
		// "0:01".
		idle(1000);
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		assertEquals(LENGTH, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 1000);
		assertEquals("0:01", text(R.id.time_current));
		assertEquals("0:03", text(R.id.time_total));

		// Passing true for fromUser makes the change count as a user drag.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		runServices(() -> true);
		// The track plays on after the seek: a drawn time may have moved the clock a little.
		assertTrue(audio.get().getPosition() >= 2000 && audio.get().getPosition() < 2500);
		assertEquals("0:02", text(R.id.time_current));

		// Paused, the current time blinks.
		click(R.id.pause);
		boolean hidden = false;
		// Four half-second ticks cover two seconds; one tick that finds the time not visible is
		// enough.
		for (int i = 0; i < 4; i++) {
			idle(500);
			hidden |= screen.findViewById(R.id.time_current).getVisibility() != View.VISIBLE;
		}
		assertTrue(hidden);
	}

	@Test
	public void shuffleAndRepeatSetTheOrderTheServicePlaysIn() {
		shadowOf(screen.getListView()).performItemClick(0);
		// Tapping the shuffle box switches it on; the options menu then switches it off again.
		click(R.id.indicator_shuffle_box);
		assertEquals(PlayOrder.SHUFFLE, audio.get().getPlayOrder());
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertShows(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_on);
		screen.onOptionsItemSelected(menu().findItem(R.id.shuffle_mode_off));
		assertEquals(PlayOrder.SEQUENTIAL, audio.get().getPlayOrder());
		assertShows(R.id.indicator_shuffle, R.drawable.ic_indicator_shuffle_off);

		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, audio.get().getRepeatMode());
		assertShows(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_one);
		// The track that ends starts again.
		idle(LENGTH);
		assertPlaying(0);
		// Each tap of the repeat box moves OFF, ONE_TRACK, ALL_TRACKS and back to OFF, as the
		// assertions check.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, audio.get().getRepeatMode());
		assertShows(R.id.indicator_repeat, R.drawable.ic_indicator_repeat_all);
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, audio.get().getRepeatMode());
		assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoShowsTagsOrStreamMetadata() throws Exception {
		String[] descriptions = array("_track_descriptions");
		// Group 6 is the track info item; the first track of type "asset" is used.
		int asset = Arrays.asList(types).indexOf("asset");
		contextItem(6, asset);
		TextView description = trackInfoDialog(titles[asset]).findViewById(R.id.description_text);
		assertEquals(descriptions[asset], description.getText().toString());

		// Robolectric prepares a managed dialog only when it creates it: the stream's info is
		// asked of the screen opened again.
		openScreen();
		int stream = Arrays.asList(types).indexOf("live_stream");
		contextItem(6, stream);
		// The expected title is the track title, two newlines, then the song name that the
		// server's status page at /7.html carries.
		AlertDialog streamInfo = trackInfoDialog(titles[stream] + "\n\nBand - Song");
		TextView shoutcast = streamInfo.findViewById(R.id.shoutcast_text);
		// The shoutcast text starts with the status line, here the online one.
		assertTrue(shoutcast.getText().toString().startsWith("Stream is online"));
		description = streamInfo.findViewById(R.id.description_text);
		assertEquals(descriptions[stream], description.getText().toString());
	}

	/** The track info dialog, once it shows the given title. */
	private AlertDialog trackInfoDialog(String title) {
		// A one-element array lets the lambda store the dialog it finds.
		AlertDialog[] shown = new AlertDialog[1];
		await(() -> {
			// Looks at every dialog shown so far; the last showing one whose title text matches
			// wins.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog.findViewById(R.id.title_text) != null && title.equals(
						((TextView) dialog.findViewById(R.id.title_text)).getText().toString())) {
					shown[0] = (AlertDialog) dialog;
				}
			}
			return shown[0] != null;
		});
		assertEquals("Track info", shadowOf(shown[0]).getTitle());
		return shown[0];
	}

	@Test
	public void setsATrackAsASoundButNotALiveStream() throws Exception {
		// Installs the media store provider of SetRingtoneServiceTest under MediaStore.AUTHORITY
		// so the ringtone service has a store to write to.
		Robolectric.setupContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		contextItem(2, Arrays.asList(types).indexOf("asset"));
		// Done once the service broadcasts that the ringtone was set.
		runServices(() -> lastBroadcast("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET") != null);

		// Group 3 on a live stream is refused with a toast.
		contextItem(3, Arrays.asList(types).indexOf("live_stream"));
		assertEquals("A live stream cannot be set as the alarm sound", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesATrack() {
		int asset = Arrays.asList(types).indexOf("asset");
		// Group 4 shares; the next started activity must be an ACTION_SEND whose text names the
		// track.
		contextItem(4, asset);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to " + titles[asset], share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void keepsAndDeletesAnOfflineCopy() throws Exception {
		int url = Arrays.asList(types).indexOf("url");
		String uri = array("_track_files")[url];
		// Group 12 downloads the first "url" track; the cache then reports its file as cached.
		assertTrue(screen.onContextItemSelected(offered(url, 12, "Download for offline use")));
		runServices(() -> cache.get().isCached(uri));
		// The track's menu shows it is kept: it offers the copy's delete instead.
		assertTrue(screen.onContextItemSelected(offered(url, 19, "Delete offline copy")));
		runServices(() -> !cache.get().isCached(uri));
	}

	/** The item of the given group that a track's context menu offers, as a long press builds it. */
	private MenuItem offered(int track, int group, String title) {
		ListView list = screen.getListView();
		// Fills a real context menu as a long press would, with the row's view and the track as
		// both position and id.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, list,
				new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(track, null, list), track, track));
		// Returns the first item in the group, checking that its title and item id match the
		// track.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				assertEquals(title, menu.getItem(i).getTitle().toString());
				assertEquals(track, menu.getItem(i).getItemId());
				return menu.getItem(i);
			}
		}
		throw new AssertionError("No item of group " + group + " in the menu of track " + track);
	}

	@Test
	public void reportsWhatItCanNotDo() {
		// Only screens whose last track is a feed check the failed refresh.
		if (types[types.length - 1].equals("feed")) {
			// A feed that can't be read: the refresh's spinner stops, the list stays as it was.
			feedFails = true;
			List<String> shown = shownTracks();
			com.actionbarsherlock.view.MenuItem refresh = menu().findItem(R.id.refresh);
			assertTrue(screen.onOptionsItemSelected(refresh));
			// While the refresh runs the item carries an action view, the spinner; it is null
			// again once the services finish.
			assertTrue(refresh.getActionView() != null);
			runServices(() -> true);
			assertEquals(null, refresh.getActionView());
			assertEquals(shown, shownTracks());
		}
		// The "getting track info" dialog with no track to read, as a screen made again shows it
		// (Audio71434 says so in its own words).
		screen.showDialog(3);
		runServices(() -> true);
		assertEquals(name.equals("Audio71434") ? "No track" : "Unable to get track info",
				ShadowToast.getTextOfLatestToast());

		// With storage removed, choosing a sound must stop at a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		contextItem(2, Arrays.asList(types).indexOf("asset"));
		assertEquals("Unable to set the notification sound: no external storage", ShadowToast.getTextOfLatestToast());
		// runServices drains started intents, so null means no service was started since then.
		assertEquals(null, shadowOf(app).getNextStartedService());
	}

	@Test
	public void goesToTheCurrentTrackAndStopsFromTheMenu() {
		shadowOf(screen.getListView()).performItemClick(0);
		// Expects the "No current track" toast here even after tapping track 0.
		assertTrue(screen.onOptionsItemSelected(menu().findItem(R.id.goto_current_track)));
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		// Stop goes through the service, which the test waits for before checking the play button.
		assertTrue(screen.onOptionsItemSelected(menu().findItem(R.id.stop)));
		runServices(() -> true);
		assertTrue(audio.get().isStopped());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void aboutFromTheMenuShowsTheAppsNameAndVersion() {
		assertTrue(screen.onOptionsItemSelected(menu().findItem(R.id.about)));
		// Takes the most recent alert dialog, which the about item shows.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About " + screen.getString(R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
	}

	private void assertPlaying(int index) {
		// Pumps services first so the service state and the screen's controls have caught up
		// before they are compared.
		runServices(() -> true);
		assertTrue(audio.get().isPlaying());
		assertEquals(titles[index], audio.get().getNowPlayingText());
		assertEquals(titles[index], text(R.id.track_title));
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	private void assertShows(int view, int drawable) {
		Drawable shown = ((ImageView) screen.findViewById(view)).getDrawable();
		// Drawables are compared by constant state, which drawables loaded from the same resource
		// share.
		assertEquals(screen.getResources().getDrawable(drawable).getConstantState(), shown.getConstantState());
	}

	private void click(int view) {
		// Each click is followed by a pump so service intents and screen updates land before
		// assertions.
		screen.findViewById(view).performClick();
		runServices(() -> true);
	}

	private String text(int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** The screen's options menu, as ActionBarSherlock builds it. */
	private MenuBuilder menu() {
		// A fresh ActionBarSherlock menu each call, created then prepared, so items reflect the
		// screen's current state.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Chooses an item of a track's context menu (its group, at the track's row). */
	private void contextItem(int group, int track) {
		// The item id carries the track position and the group picks the action; no menu info is
		// attached.
		RoboMenuItem item = new RoboMenuItem(track);
		item.setGroupId(group);
		assertTrue(screen.onContextItemSelected(item));
	}

	private String[] array(String suffix) {
		// An unknown resource name gives id 0, and getStringArray then throws NotFoundException.
		return screen.getResources().getStringArray(id("array", name + suffix));
	}

	private int id(String type, String resource) {
		return screen.getResources().getIdentifier(resource, type, screen.getPackageName());
	}

	private void idle(int millis) {
		// Advances the main looper clock by millis, running tasks that fall due, then pumps the
		// services.
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		runServices(() -> true);
	}

	private void runServices(BooleanSupplier done) {
		runServices(audio, cache, done);
	}

	/**
	 * Runs the services that the app started, as the system would, until done: the bound ones
	 * get their intents (binds aside), each IntentService handles its own.
	 */
	@SuppressWarnings("unchecked")
	static void runServices(ServiceController<AudioService> audio, ServiceController<AudioCacheService> cache,
			BooleanSupplier done) {
		Application app = RuntimeEnvironment.getApplication();
		// Wall-clock limit of ten seconds for the whole wait.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			// Drains every started-service intent queued so far, including ones started while
			// handling earlier intents.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				String type = intent.getComponent().getClassName();
				try {
					if (intent.getAction() == null && type.equals(AudioCacheService.class.getName())
							|| "com.lorsalin.freeonline12.audio.action.START".equals(intent.getAction())) {
						// Robolectric lists a bind among the started services.
					} else if (type.equals(AudioService.class.getName())) {
						// Flags 0 and start id 1 are passed for every intent.
						audio.get().onStartCommand(intent, 0, 1);
					} else if (type.equals(AudioCacheService.class.getName())) {
						cache.get().onStartCommand(intent, 0, 1);
					} else {
						// Any other service is built fresh for each intent, and its protected
						// onHandleIntent is called by reflection on the test thread.
						Service service = Robolectric.buildService(
								(Class<? extends Service>) Class.forName(type), intent).create().get();
						Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
						handle.setAccessible(true);
						handle.invoke(service, intent);
					}
				} catch (Exception e) {
					// Reflection or service failures fail the test with the cause attached.
					throw new AssertionError(e);
				}
				// Idles after each intent so anything it posts is handled before the next one.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The condition is checked only after the queue is empty.
			if (done.getAsBoolean()) {
				return;
			}
			try {
				// A short sleep gives work on other threads, such as server requests, time to
				// finish.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	private void await(BooleanSupplier done) {
		// Shares the ten-second limit of runServices.
		runServices(done);
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searches newest first, so a repeated action returns its latest intent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	/**
	 * The server at 127.0.0.1:PORT: a track for each path ending in .wav, the stream's status
	 * page, a feed of two tracks for each path ending in feed.xml (none while feedFails is set).
	 * Another run may hold the port for a while.
	 */
	static HttpServer startServer() throws Exception {
		HttpServer server = null;
		// Retries every 100 ms and rethrows the BindException after about a minute of failed
		// tries.
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				if (tries > 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String base = "http://127.0.0.1:" + PORT + path.substring(0, path.lastIndexOf('/') + 1);
			// Order matters: .wav paths get a fake wave, /7.html the status page, feed paths the
			// feed unless feedFails is set, and everything else an empty body.
			byte[] body = path.endsWith(".wav") ? "RIFF not really a wave".getBytes()
					: path.equals("/7.html") ? "<html><body>12,1,40,100,9,128,Band - Song</body></html>".getBytes()
					: path.endsWith("feed.xml") && !feedFails ? ("<rss><channel><item><title>Episode one</title>"
							+ "<description>First episode</description><enclosure url=\"" + base + "episode1.wav\"/></item>"
							+ "<item><title>Episode two</title><description>Second episode</description>"
							+ "<enclosure url=\"" + base + "episode2.wav\"/></item></channel></rss>").getBytes()
					: new byte[0];
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".wav") ? "audio/x-wav" : "text/html");
			// An empty body is answered 404 with length -1, meaning no body; anything else is 200
			// with its exact length.
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			// Closing the body stream finishes the exchange.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Playing, the current time stands still; paused, it blinks. */
	@Test
	public void theCurrentTimeBlinksOnlyWhilePaused() {
		shadowOf(screen.getListView()).performItemClick(0);
		assertPlaying(0);
		// While playing, the time is visible at all four ticks.
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE), timeShown());
		click(R.id.pause);
		List<Integer> paused = timeShown();
		// While paused, the two seconds sampled must include both a visible and an invisible tick.
		assertTrue(paused.contains(View.VISIBLE) && paused.contains(View.INVISIBLE));
	}

	/** How the current time shows at four ticks of the blink. */
	private List<Integer> timeShown() {
		List<Integer> shown = new ArrayList<Integer>();
		// Four ticks of 500 ms each, with the services pumped at every tick.
		for (int i = 0; i < 4; i++) {
			idle(500);
			shown.add(screen.findViewById(R.id.time_current).getVisibility());
		}
		return shown;
	}
}
