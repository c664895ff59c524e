/*
 * Shared action bar setup for the app's screens, with no state of its own. A screen resolves its
 * theme once with getThemeId and hands the bar to configure and applyTheme in onCreate, then to
 * updateTheme in each onStart. handleOptionsItem is tried after the screen's own item handling, so
 * it only sees items the screen left unhandled: home returns to Launcher and about opens the
 * dialog with id ABOUT_DIALOG, which every screen must build in onCreateDialog.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up every screen's action bar: home as up, the screen's title in its theme, and the options
 * every screen shares. Home goes back to the launcher, the app's only home; about shows the
 * screen's About dialog.
 */
final class ActionBarHelper {
	/** The id of the About dialog in every screen's onCreateDialog. */
	static final int ABOUT_DIALOG = 0;

	/**
	 * The theme the screen runs with: its own from the manifest, else the app's.
	 */
	static int getThemeId(Context context) {
		// Only an Activity has a component name to look up; any other Context goes straight to the
		// application's theme.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			// A failed lookup is swallowed and falls through to the application's theme below.
			try {
				return activity.getPackageManager()
						.getActivityInfo(activity.getComponentName(), 0).getThemeResource();
			} catch (NameNotFoundException e) {
			}
		}
		return context.getApplicationInfo().theme;
	}

	/**
	 * Home shows as up when homeAsUp is set; the logo replaces the icon only when useLogo is.
	 */
	static void configure(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
		actionBar.setDisplayUseLogoEnabled(useLogo);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		// The home button is made clickable exactly when the up arrow shows, so both follow the
		// one flag.
		actionBar.setHomeButtonEnabled(homeAsUp);
	}

	/**
	 * Shows the screen's own title in the bar that its theme draws.
	 */
	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(activity.getTitle());
	}

	/**
	 * Called each time the screen becomes visible; a screen without an action bar passes null.
	 */
	static void updateTheme(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
		}
	}

	/**
	 * The name that share texts give when no track names one: the app's.
	 */
	static String getAppName(Context context, int themeId) {
		return context.getString(R.string.app_name);
	}

	/**
	 * The action bar that the activity's window shows, or null when it has none.
	 */
	static android.app.ActionBar getActionBar(Activity activity) {
		// This is the platform bar, not the ActionBarSherlock bar that configure and applyTheme
		// take.
		return activity.getActionBar();
	}

	/**
	 * Handles the items every screen shares: home goes back to the launcher, about shows the About
	 * dialog. Returns false for any other item.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP brings an existing Launcher to the front and drops the screens above it in
			// the task instead of stacking a new Launcher; finish then closes this screen as well.
			activity.startActivity(new Intent(activity, Launcher.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			activity.finish();
			return true;
		case R.id.about:
			// The screen must create its About dialog under id 0 in onCreateDialog, as Audio71374
			// does with DIALOG_ABOUT.
			activity.showDialog(ABOUT_DIALOG);
			return true;
		default:
			return false;
		}
	}
}
