package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void listsTheScreensByTitleAndOpensTheChosenOne() {
		ActivityInfo screen = new ActivityInfo();
		screen.packageName = "com.lorsalin.freeonline12";
		screen.name = "com.lorsalin.freeonline12.Html28848";
		screen.nonLocalizedLabel = "A web page";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(screen);

		Launcher launcher = Robolectric.setupActivity(Launcher.class);
		ListView list = launcher.getListView();
		int position = list.getCount() - 1;
		assertEquals("A web page", list.getItemAtPosition(position).toString());

		shadowOf(list).performItemClick(position);
		assertEquals(new ComponentName(launcher, screen.name),
				shadowOf(launcher).getNextStartedActivity().getComponent());
	}
}
