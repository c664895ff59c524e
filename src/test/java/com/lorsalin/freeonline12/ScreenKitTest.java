package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenKitTest {

	@Test
	public void aboutFromTheMenuShowsTheAppsNameAndVersion() {
		KitScreen screen = Robolectric.setupActivity(KitScreen.class);
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		assertTrue(screen.onOptionsItemSelected(menu.findItem(R.id.about)));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About " + screen.getString(R.string.app_name), shadowOf(dialog).getTitle());
		TextView version = dialog.findViewById(R.id.app_version);
		assertEquals("Version 1.0", version.getText().toString());
	}

	@Test
	public void homeFromAScreenReturnsToTheLauncher() {
		KitScreen screen = Robolectric.setupActivity(KitScreen.class);
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
