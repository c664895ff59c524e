/*
 * Handles interstitial ad events for an InterstitialAdSlot. On close it drops the ad. If a context
 * is stored and shouldResume is set, it calls onAdFinished and then either starts the audio
 * service with a PLAY_IF_PAUSED intent carrying pendingItem, or clears pendingPlay. Afterwards the
 * shared context is nulled and the slot notified. A failed load ends the load, drops the ad and
 * retries; a successful load only ends it.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdSlot helper;

    InterstitialAdListener(InterstitialAdSlot interstitialadslot) {
        this.helper = interstitialadslot;
    }

    public final void onAdClosed() {
        helper.ad = null;
        Context context = InterstitialHelperBase.adContext;
        if (context != null && InterstitialHelperBase.shouldResume) {
            InterstitialHelperBase.onAdFinished(context);
            if (InterstitialHelperBase.pendingItem != null) {
                Intent intent = new Intent("com.lorsalin.freeonline12.audio.action.PLAY_IF_PAUSED", null, context, com.lorsalin.freeonline12.AudioService.class);
                intent.putExtra("com.lorsalin.freeonline12.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                context.startService(intent);
                InterstitialHelperBase.pendingItem = null;
            } else {
                InterstitialHelperBase.pendingPlay = false;
            }
        }
        InterstitialHelperBase.adContext = null;
        helper.onAdDismissed();
    }

    public final void onAdFailedToLoad(int i) {
        String s = new StringBuilder().append("onAdFailedToLoad ").append(i).toString();
        helper.onAdLoadFinished();
        helper.ad = null;
        helper.retryLoad();
    }

    public final void onAdLoaded() {
        helper.onAdLoadFinished();
    }
}
