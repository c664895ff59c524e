/*
 * Tracks the AudioCacheService binding for an Audio71383 screen: connecting stores the service,
 * sets cacheServiceBound and selects the cache file; disconnecting clears the flag and calls
 * cancelCacheTasks.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
	
	final Audio71383 audio;
	
	CacheServiceConnection15(Audio71383 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.cacheServiceBound = true;
		// Every new connection selects the same named cache file again.
		audio.cacheService.switchCache("Audio71383_cache.dat");
	}

	/**
	 * On loss, the pending update is dropped and the cache pass cancelled.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		audio.cancelCacheTasks();
	}

}
