/*
 * Opens a playlist screen, registers two fake apps that take plain-text ACTION_SEND, and drives
 * the ActionBarSherlock share action through a MenuBuilder to pick the second app listed. It then
 * checks the intent that was started, that the pick moves to the top of the list the next time the
 * action opens, and that the pick is written to share_history.xml, which the test polls for.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * A playlist screen's share action lists the apps that take the intent it shares, starts the
	 * chosen one with it, ranks it first from then on and records it in the share history.
	 */
	@Test
	public void theShareActionStartsTheChosenAppWithTheScreensIntentAndKeepsItFirst() throws Exception {
		// Each test is a new process: the library's chooser models, kept in a static registry with
		// the context of the test that made them, start afresh.
		Field models = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getDeclaredField("sDataModelRegistry");
		// The registry field is private and static, hence setAccessible and get(null).
		models.setAccessible(true);
		((Map<?, ?>) models.get(null)).clear();
		SherlockListActivity screen = PlaylistScreensTest.open("Audio71375",
				Robolectric.buildService(AudioService.class).create(),
				Robolectric.buildService(AudioCacheService.class).create());
		// Two targets give the chooser an order to change; both carry the filter built in
		// addSendTarget.
		addSendTarget(screen, "Mail");
		addSendTarget(screen, "Chat");

		// A MenuBuilder stands in for the action bar's menu: the screen's own onCreateOptionsMenu
		// fills it, and the share item's submenu can then be read directly.
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		MenuItemImpl share = (MenuItemImpl) menu.findItem(R.id.share);
		// Performing the share item builds its submenu from the chooser's current ranking; the
		// same call is made again after the choice.
		menu.performItemAction(share, 0);
		assertEquals(2, share.getSubMenu().size());
		// The second entry is picked so that moving it to first is a visible change; its title is
		// read before invoking it.
		String second = share.getSubMenu().getItem(1).getTitle().toString();
		((MenuItemImpl) share.getSubMenu().getItem(1)).invoke();

		Intent started = shadowOf(screen).getNextStartedActivity();
		// Built the way addSendTarget builds it, from the lowercased label, so a title such as
		// Chat maps back to org.example.chat/Send.
		ComponentName chosen = new ComponentName("org.example." + second.toLowerCase(), "Send");
		assertEquals(chosen, started.getComponent());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals(screen.getString(R.string.listening_to, screen.getString(R.string.app_name)),
				started.getStringExtra(Intent.EXTRA_TEXT));
		menu.performItemAction(share, 0);
		// After one choice, the chosen app must rank first.
		assertEquals(second, share.getSubMenu().getItem(0).getTitle().toString());
		File history = screen.getFileStreamPath("share_history.xml");
		// Checks up to 50 times, 100 ms apart, about five seconds in all, until the history holds
		// the flattened component; the assert after the loop reports it if it never does.
		for (int i = 0; i < 50 && !(history.exists()
				&& new String(Files.readAllBytes(history.toPath())).contains(chosen.flattenToString())); i++) {
			Thread.sleep(100);
		}
		assertTrue(new String(Files.readAllBytes(history.toPath())).contains(chosen.flattenToString()));
	}

	private static void addSendTarget(SherlockListActivity screen, String label) throws Exception {
		ComponentName target = new ComponentName("org.example." + label.toLowerCase(), "Send");
		ActivityInfo info = shadowOf(screen.getPackageManager()).addActivityIfNotPresent(target);
		// The label set here is the title the share submenu shows.
		info.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// The filter takes the DEFAULT category and text/plain so that it matches the implicit
		// send intent the screen shares.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(target, filter);
	}
}
