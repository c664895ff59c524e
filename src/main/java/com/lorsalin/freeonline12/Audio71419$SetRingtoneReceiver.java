/*
 * Listens for the ringtone service's set and error broadcasts on behalf of the activity; the
 * handler reads the action but changes no screen state.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71419$SetRingtoneReceiver extends BroadcastReceiver  {
  
	final Audio71419 activity;

	public Audio71419$SetRingtoneReceiver(Audio71419 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, Intent intent) {
    	String action = intent.getAction();
    	if (!"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
    		"com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action);
    	}
	}
}
