package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listener for broadcasts from the AudioCacheService.
 */
public class Audio71444$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio71444 activity;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// No action is taken for these broadcasts.
	}
}
