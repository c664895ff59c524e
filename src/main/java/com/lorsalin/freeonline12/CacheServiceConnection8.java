/*
 * Receives the cache service binding, stores it on the activity with cacheBound set, and has the
 * service load its cache from the file Audio71445_cache.dat. Disconnect clears cacheBound and the
 * activity's playlistLoader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

	CacheServiceConnection8(Audio71445 activity) {
		this.activity = activity;
	}

	final Audio71445 activity;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder returning an AudioCacheService, or this cast throws.
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.cacheBound = true;
		String fileName = "Audio71445_cache.dat";
		activity.cacheService.loadCache(fileName);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// cacheService is not cleared. Only cacheBound drops before playlistLoader is cleared.
		activity.cacheBound = false;
		activity.playlistLoader = null;
	}
}
