package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// A receiver for broadcasts from SetRingtoneService.
public class Audio71391$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio71391 activity;
	
	public Audio71391$SetRingtoneReceiver(final Audio71391 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Success and error broadcasts from SetRingtoneService are received while the activity is
		// started. Neither changes the activity.
		final String action = intent.getAction();
		if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update.
		} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here.
		}
	}
}
