/*
 * Receives the SetRingtoneService result broadcasts, RINGTONE_SET and ERROR, that the filter built
 * in the activity's onStart lets through, and tells them apart by action name. Any other action,
 * or a null one, matches neither branch.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * A {@link BroadcastReceiver} to receive the status of requests sent to 
 * or received from the SetRingtone service
 */
public class Audio71417$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Created and registered in Audio71417.onStart and unregistered in onStop, alongside the other
	 * two receivers, so it only lives between those calls.
	 */
	final Audio71417 activity;

	public Audio71417$SetRingtoneReceiver(Audio71417 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant side keeps a null action from throwing.
		String intentAction = intent.getAction();
		if ("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
		} else if ("com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(intentAction)) {
		}
	}

}
