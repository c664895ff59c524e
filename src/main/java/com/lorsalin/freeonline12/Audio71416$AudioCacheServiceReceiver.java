package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
 * A {@link BroadcastReceiver} to receive the status of requests sent to 
 * or received from the audio cache service
 */
public class Audio71416$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio71416 activity;	

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio71416 activity2 = activity;
	}


}
