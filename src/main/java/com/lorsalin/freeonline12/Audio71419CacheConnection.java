/*
 * Tracks the connection to the cache service by setting the activity's audioCacheService and
 * cacheBound fields when it binds and clearing both when it is lost, so callers must check them
 * before use.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Android audio cache service connection callbacks. Called on when
 * connected/disconnected.
 */
final class Audio71419CacheConnection implements ServiceConnection
{
    final private Audio71419 audio;

    Audio71419CacheConnection(Audio71419 audio)
    {
	this.audio = audio;
    }

    public void onServiceConnected(ComponentName className, IBinder binder)
    {
	audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder)
		.getService();
	audio.cacheBound = true;
	// The cache file is switched only after the field and flag are set, so the service works on
	// this activity's own cache file.
	audio.audioCacheService.switchCache("Audio71419_cache.dat");
    }

    public void onServiceDisconnected(ComponentName name)
    {
	audio.cacheBound = false;
	audio.audioCacheService = null;
    }
}
