package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop. Both the success and the error broadcast are
 * received and take no action.
 */
public class Audio71400$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio71400 activity;

		public Audio71400$SetRingtoneReceiver(Audio71400 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	
			if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
				//	No action is taken once the ringtone has been set
			}
			else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
				//	Errors are not reported to the user
			}
		}
	}
