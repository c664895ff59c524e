/*
 * Drives the launcher's list in Robolectric and, for every row that starts a screen whose class
 * name begins with "Html", builds that screen from the launcher's own intent. Each screen's
 * WebView is then checked through its shadow's clients, its ActionBarSherlock menu and back key
 * presses, before the next screen is opened. The web clients are called directly rather than
 * through page loads, so the test puts the history entries in place itself.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HtmlScreensTest {

	/**
	 * Each web screen of the launcher's list shows its own asset page, with a spinner on refresh
	 * while it loads; a link to another of its pages stays in the WebView, one to another site
	 * goes to a viewer, a download goes to the DownloadManager, and back walks the page history
	 * before it leaves the screen.
	 */
	@Test
	public void eachWebScreenShowsItsPageFollowsItsLinksAndGoesBack() throws Exception {
		// setupActivity takes the launcher through create, start and resume, so its list adapter
		// is filled before the loop reads the count.
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		ListView list = launcher.getListView();
		int screens = 0;
		for (int i = 0; i < list.getCount(); i++) {
			// Each click queues one started intent, and getNextStartedActivity removes it, so
			// every pass reads only the intent of its own row.
			shadowOf(list).performItemClick(i);
			Intent opened = shadowOf(launcher).getNextStartedActivity();
			// The short class name is relative to the package and starts with a dot: ".Html28848"
			// becomes "Html28848", and the title check below expects "Web page 28848".
			String name = opened.getComponent().getShortClassName().substring(1);
			if (!name.startsWith("Html")) {
				continue;
			}
			screens++;
			// Building with the launcher's intent gives the screen the same extras the launcher
			// sent; setup runs create, start and resume.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class),
					opened).setup();
			Activity screen = controller.get();
			assertEquals("Web page " + name.substring(4), screen.getTitle().toString());

			WebView webView = screen.findViewById(R.id.webView1);
			ShadowWebView page = shadowOf(webView);
			String first = "file:///android_asset/" + name + "/index.html";
			assertEquals(first, page.getLastLoadedUrl());
			// Opening the asset throws if the folder named after the class has no such page, so
			// this proves the loaded URL points at a real file.
			screen.getAssets().open(name + "/index.html").close();
			// History is pushed by hand so the two back presses below have entries to walk: first,
			// then kept.
			page.pushEntryToHistory(first);

			SherlockActivity sherlock = (SherlockActivity) screen;
			// Progress is reported before the menu exists, so the spinner must come from state the
			// screen keeps, not from a menu it already had.
			page.getWebChromeClient().onProgressChanged(webView, 10);
			MenuBuilder menu = new MenuBuilder(screen);
			sherlock.onCreateOptionsMenu(menu);
			assertNotNull(menu.findItem(R.id.refresh).getActionView());
			page.getWebChromeClient().onProgressChanged(webView, 100);
			// The same menu object is checked again, so the finished load must clear the action
			// view on the refresh item the screen was given.
			assertNull(menu.findItem(R.id.refresh).getActionView());
			assertTrue(sherlock.onOptionsItemSelected(menu.findItem(R.id.refresh)));
			assertEquals(1, page.getReloadInvocations());

			String kept = "file:///android_asset/" + name + "/more.html";
			screen.getAssets().open(name + "/more.html").close();
			// False leaves the load to the WebView, and no activity is started for a page of the
			// screen's own folder.
			assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(webView, kept));
			assertNull(shadowOf(screen).getNextStartedActivity());
			page.pushEntryToHistory(kept);

			String away = "https://www.example.org/";
			assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, away));
			Intent viewer = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(Uri.parse(away), viewer.getData());

			// The manager is looked up again for every screen and its requests pile up across the
			// loop, so the nth screen's download is request n-1: the third screen reads request 2.
			ShadowDownloadManager downloads = shadowOf((DownloadManager)
					screen.getSystemService(Context.DOWNLOAD_SERVICE));
			page.getDownloadListener().onDownloadStart("https://www.example.org/a.zip", "",
					"", "application/zip", 10);
			assertEquals(Uri.parse("https://www.example.org/a.zip"),
					shadowOf(downloads.getRequest(screens - 1)).getUri());

			// The first back press moves from kept to first, and the screen stays open; with no
			// earlier page, the second press finishes it.
			pressBack(screen);
			assertEquals(first, webView.getUrl());
			assertFalse(screen.isFinishing());
			pressBack(screen);
			assertTrue(screen.isFinishing());
			// Destroying the screen before the next pass leaves only one screen alive at a time.
			controller.destroy();
		}
		// The launcher is expected to list exactly ten such screens.
		assertEquals(10, screens);
	}

	/** A web screen's saved state, which a recreated screen gets back, holds its window's view state. */
	@Test
	public void webScreenSavesItsWindowStateForRecreation() throws Exception {
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		Intent opened = null;
		// The loop stops at the first row whose started intent names an Html class; every earlier
		// click's intent is read and dropped.
		for (int i = 0; opened == null || !opened.getComponent().getShortClassName().startsWith(".Html"); i++) {
			shadowOf(launcher.getListView()).performItemClick(i);
			opened = shadowOf(launcher).getNextStartedActivity();
		}
		Bundle saved = new Bundle();
		Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName())
				.asSubclass(Activity.class), opened).setup().saveInstanceState(saved);
		// This is the key under which Activity stores its window's view hierarchy in the saved
		// bundle.
		assertNotNull(saved.getBundle("android:viewHierarchyState"));
	}

	/**
	 * Both halves of the key press are sent, as a real press does, so the screen's back handling
	 * runs whichever half it acts on.
	 */
	private static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
