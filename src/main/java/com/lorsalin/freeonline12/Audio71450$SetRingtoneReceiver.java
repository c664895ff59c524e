/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for one Audio71450 activity;
 * onReceive only compares the action string and changes no activity or view state.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71450$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio71450 activity;
	public Audio71450$SetRingtoneReceiver (Audio71450 audio71450List) {
		activity = audio71450List;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	"com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action);
        }
    }
}
