/*
 * Listens for the ringtone service's success and error broadcasts, registered by the activity in
 * onStart; both branches are empty, so neither result changes the screen.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71421$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio71421 activity;

	public Audio71421$SetRingtoneReceiver(Audio71421 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
		}
		else if("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action)) {
				
		}

	}

}
