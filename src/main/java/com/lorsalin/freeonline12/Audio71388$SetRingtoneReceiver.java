/*
 * Compares each broadcast's action against the two SetRingtoneService result actions. The constant
 * is on the left of equals, so a broadcast with a null action matches neither branch instead of
 * throwing. The owning screen is passed in once and kept in a final field, and that screen drops
 * its reference in onStop after unregistering.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the RINGTONE_SET and ERROR actions. Neither branch does anything, so
 * the outcome never reaches the screen.
 */
public class Audio71388$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio71388 activity;

    public Audio71388$SetRingtoneReceiver(Audio71388 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // Results of setting a ringtone are not reported to the user
        if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        } else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }
}
