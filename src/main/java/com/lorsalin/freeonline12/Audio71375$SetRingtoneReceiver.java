/*
 * Listens for the ringtone service's "set" and "error" broadcasts on behalf of the activity; both
 * branches are empty, so receiving either has no visible effect.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71375$SetRingtoneReceiver 
	extends BroadcastReceiver {
	
	final Audio71375 activity;
	
	public Audio71375$SetRingtoneReceiver(Audio71375 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
		}
		else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(intentAction)) {
		}
	}
}
