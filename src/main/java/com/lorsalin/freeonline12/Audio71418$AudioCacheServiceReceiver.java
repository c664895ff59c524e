/*
 * Broadcast receiver whose onReceive copies the audio field into a local and returns, leaving the
 * intent unread.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a reference to the audio activity.
 */
public class Audio71418$AudioCacheServiceReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Audio71418 audio71418 = audio;
	}

	Audio71418 audio;
}
