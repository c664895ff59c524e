/*
 * Walks the launcher's list by clicking each row in turn and reading the intent that click starts,
 * stopping at the first intent whose class name ends with the requested screen name. An ordinary
 * activity is built from that intent and its visible view tree is printed. A list screen goes to
 * showPlaylist instead, which starts a local server and the two services and waits for tracks
 * before printing.
 */
package com.lorsalin.freeonline12;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app under Robolectric from its launcher and prints what the launcher shows; given
 * -Dscreen=NAME, opens that screen from the launcher's list and prints what it shows. Run by the
 * README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().visible().get();
		System.out.println("== " + launcher.getTitle());
		ListView list = launcher.getListView();
		// Empty when -Dscreen is absent: only the list is printed and no row is clicked.
		String screen = System.getProperty("screen", "");
		int chosen = -1;
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println("  " + list.getItemAtPosition(i));
		}
		// Stops at the first match; chosen stays -1 when nothing matches, which the check below
		// turns into a failure.
		for (int i = 0; i < list.getCount() && !screen.isEmpty() && chosen < 0; i++) {
			shadowOf(list).performItemClick(i);
			Intent intent = shadowOf(launcher).getNextStartedActivity();
			// Matching on a leading dot keeps a name such as Audio1 from matching a class named
			// MyAudio1.
			if (intent.getComponent().getClassName().endsWith("." + screen)) {
				chosen = i;
				show(intent);
			}
		}
		if (!screen.isEmpty() && chosen < 0) {
			throw new AssertionError("No screen " + screen + " in the launcher's list");
		}
	}

	private static void show(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			if (SherlockListActivity.class.isAssignableFrom(type)) {
				// getShortClassName gives a dot before the name for a class in the app's package,
				// and substring(1) drops it; the playlist screen is then opened again by that
				// name, not from this intent.
				showPlaylist(intent.getComponent().getShortClassName().substring(1));
				return;
			}
			// setup() takes the activity through create, start and resume, and visible() attaches
			// its window so the views can be read.
			Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
			System.out.println("== " + activity.getTitle());
			print(activity.getWindow().getDecorView());
		} catch (ClassNotFoundException e) {
			// A class that the launcher names but the classpath lacks becomes a failed run.
			throw new AssertionError(e);
		}
	}

	/**
	 * A playlist screen, with the services it binds and the server on this machine that its
	 * tracks name: its title, its tracks and its now-playing line.
	 */
	private static void showPlaylist(String name) {
		try {
			HttpServer server = PlaylistScreensTest.startServer();
			ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class).create();
			ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
			SherlockListActivity screen = PlaylistScreensTest.open(name, audio, cache);
			// Blocks in runServices until the screen's adapter exists and holds at least one
			// track.
			PlaylistScreensTest.runServices(audio, cache,
					() -> screen.getListAdapter() != null && !screen.getListAdapter().isEmpty());
			// Stopped once the tracks are in; the lines printed next only read the screen.
			server.stop(0);
			System.out.println("== " + screen.getTitle());
			for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
				// Each adapter item is an AudioItem, printed as its title and description.
				AudioItem item = (AudioItem) screen.getListAdapter().getItem(i);
				System.out.println("  " + item.getTitle() + " - " + item.getDescription());
			}
			System.out.println("  [now playing] " + ((TextView) screen.findViewById(R.id.track_title)).getText());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void print(View view) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews print nothing; a WebView prints the last URL it loaded instead of text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof WebView) {
			System.out.println("  [page] " + shadowOf((WebView) view).getLastLoadedUrl());
		}
		// Children are visited depth-first in child order, so the output follows the layout's
		// order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
