package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt7 implements ServiceConnection {
	final Audio71428 activity;

	CacheServiceConnectionAlt7(Audio71428 audio) {
		this.activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		// cacheServiceBound is set on connect and cleared on disconnect, so it tracks this binding.
		// The cache file name is specific to this activity class.
		activity.cacheServiceBound = true;
		activity.audioCacheService.switchCache("Audio71428_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
		activity.audioCacheService = null;
	}
}
