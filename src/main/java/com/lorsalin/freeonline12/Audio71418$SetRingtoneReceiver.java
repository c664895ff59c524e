/*
 * Broadcast receiver paired with one Audio71418 instance, which the constructor stores in the
 * audio field before any broadcast can arrive.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone-set and error broadcasts; onReceive only compares the
 * action.
 */
public class Audio71418$SetRingtoneReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.lorsalin.freeonline12.SetRingtoneService.ERROR".equals(action);
		}
	}

	/**
	 * Final and set once by the constructor; onReceive does not read it, so broadcasts leave the
	 * Audio71418 instance untouched.
	 */
	final Audio71418 audio;

	public Audio71418$SetRingtoneReceiver(Audio71418 audio) {
		super();
		this.audio = audio;
	}

}
