/*
 * Finds the launcher row whose text is "Web page 28848", clicks it and expects the Html28848
 * activity to be started.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void listsTheScreensByTitleAndOpensTheChosenOne() {
		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		ListView list = launcher.getListView();
		int position = 0;
		// The scan stops at the first row whose item text matches; the rows' toString is the title
		// the launcher shows.
		while (!"Web page 28848".equals(list.getItemAtPosition(position).toString())) {
			position++;
		}

		shadowOf(list).performItemClick(position);
		assertEquals(new ComponentName(launcher, "com.lorsalin.freeonline12.Html28848"),
				shadowOf(launcher).getNextStartedActivity().getComponent());
	}
}
