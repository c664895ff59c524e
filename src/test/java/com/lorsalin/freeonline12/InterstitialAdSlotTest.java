/*
 * Checks that an interstitial slot, after a load the main looper reports as failed, empties itself
 * and then loads a fresh ad on the next looper task.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdSlotTest {

	@Test
	public void interstitialSlotRetriesAfterAFailedLoad() {
		// The provider is built with 0 and null, and its slot is cast so the test can read the
		// slot's ad field directly.
		InterstitialAdSlot slot = (InterstitialAdSlot) new AdMobInterstitialProvider(0, null).createInterstitial();
		slot.load(RuntimeEnvironment.getApplication());
		InterstitialAd first = slot.ad;
		assertNotNull(first);

		// Each runOneTask runs just one queued main-looper task, so the empty slot and its reload
		// show up as two separate steps.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNull(slot.ad);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNotNull(slot.ad);
		assertNotSame(first, slot.ad);
	}
}
