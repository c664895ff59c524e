/*
 * Checks under Robolectric that a screen wired to ActivityTracker like the web screens gets an
 * AdMob ad layout after its content when no ad loads, and that it runs its whole lifecycle through
 * the tracker.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * A screen with room for an ad, calling ActivityTracker through its lifecycle as the web
	 * screens do.
	 */
	public static class AdScreen extends SherlockActivity {
		LinearLayout contentLayout;
		TextView page;

		@Override
		protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			contentLayout = new LinearLayout(this);
			page = new TextView(this);
			contentLayout.addView(page);
			setContentView(contentLayout);
			// The layout and the page in it must exist before the tracker is given the container.
			ActivityTracker.attachContainer(this, contentLayout, AdContainer.NONE);
		}

		@Override
		public void onBackPressed() {
			// The tracker sees the back press before the activity finishes.
			ActivityTracker.onBackPressed(this);
			super.onBackPressed();
		}

		@Override
		protected void onStart() {
			super.onStart();
			ActivityTracker.onStart(this);
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			ActivityTracker.onRestart();
		}

		@Override
		protected void onResume() {
			super.onResume();
			ActivityTracker.onResume(this);
		}

		@Override
		protected void onPause() {
			// Pause and destroy reach the tracker before the superclass call, while start,
			// restart, resume and stop reach it after.
			ActivityTracker.onPause(this);
			super.onPause();
		}

		@Override
		protected void onStop() {
			super.onStop();
			ActivityTracker.onStop(this);
		}

		@Override
		protected void onDestroy() {
			ActivityTracker.onDestroy(this);
			super.onDestroy();
		}
	}

	@Test
	public void screenGetsAnAdMobBannerAndGoesOnWhenNoAdLoads() {
		// setup() takes the activity through create, start and resume, so onCreate has attached
		// the container.
		ActivityController<AdScreen> controller = Robolectric.buildActivity(AdScreen.class).setup();
		AdScreen screen = controller.get();
		// Idling the main looper runs the ad work posted during setup, including the failed load.
		shadowOf(Looper.getMainLooper()).idle();

		// AdMob was chosen and its ad layout put after the page; its failed banner had AdMob's
		// layout put in its place once more, and the fallback walk ended there.
		assertEquals(2, screen.contentLayout.getChildCount());
		assertSame(screen.page, screen.contentLayout.getChildAt(0));
		ViewGroup adLayout = (ViewGroup) screen.contentLayout.getChildAt(1);
		assertEquals(R.id.adMobFrame, adLayout.getId());
		assertTrue(adLayout.getChildAt(0) instanceof AdView);
		// No child views in the AdView means no banner was shown.
		assertEquals(0, ((AdView) adLayout.getChildAt(0)).getChildCount());

		// A second pass through restart and resume, then a back press, then teardown, checks that
		// every tracker call runs without throwing.
		controller.pause().stop().restart().start().resume();
		screen.onBackPressed();
		controller.pause().stop().destroy();
		assertTrue(screen.isDestroyed());
	}
}
