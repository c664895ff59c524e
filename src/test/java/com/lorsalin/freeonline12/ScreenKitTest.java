/*
 * Opens a playlist screen with freshly created audio and cache services, presses the action bar's
 * home item, and checks that the launcher is started and that the screen finishes.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screen kit on a screen opened from the launcher (its About dialog: PlaylistScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class ScreenKitTest {

	@Test
	public void homeFromAScreenReturnsToTheLauncher() throws Exception {
		Activity screen = PlaylistScreensTest.open("Audio71375",
				Robolectric.buildService(AudioService.class).create(),
				Robolectric.buildService(AudioCacheService.class).create());
		// clickMenuItem returns false when nothing handles the item, so this first assert catches
		// a screen that ignores home.
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
