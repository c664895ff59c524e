/*
 * Binds Audio71427 to the audio cache service. On connect it stores the service, marks it bound
 * and switches to this activity's own cache file. On disconnect it clears both.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32 implements ServiceConnection {
	final Audio71427 activity;

	CacheServiceConnection32(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.switchCache("Audio71427_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		// Once this is null, the cache refresh task skips its work for this activity.
		activity.audioCacheService = null;
	}
}
