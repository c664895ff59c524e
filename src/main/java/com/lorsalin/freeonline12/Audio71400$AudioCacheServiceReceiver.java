/*
 * Broadcast receiver bound to the audio player activity; its onReceive only reads the activity
 * reference and acts on no broadcast.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio71400$AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio71400 activity;
	
		@Override
		public void onReceive(Context context, Intent intent) {
			//	No cache broadcasts are handled
			Audio71400 a = activity;
		}
	}
