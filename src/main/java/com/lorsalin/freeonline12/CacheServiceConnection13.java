package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service for Audio71376.
 */
final class CacheServiceConnection13 implements ServiceConnection {
	final Audio71376 player;
	CacheServiceConnection13(final Audio71376 player){
		this.player = player;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		player.audioCacheServiceBound = true;

		// Each player class uses its own cache file, so Audio71376 and Audio71377 keep separate
		// caches.
		player.audioCacheService.switchCache("Audio71376_cache.dat");
	}

	/**
	 * The audioCacheService field keeps its last value; the bound flag is cleared and the cache pass
	 * cancelled.
	 */
	public final void onServiceDisconnected(ComponentName className) {
		player.audioCacheServiceBound = false;
		
		player.cancelCacheTasks();
	}
};
