/*
 * Connects the activity to its cache service. On connect it stores the service from the binder,
 * sets the bound flag and switches the service to the cache file named for this activity. On
 * disconnect it clears both the flag and the service.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29 implements ServiceConnection {
    final Audio71423 audio;

    CacheServiceConnection29(Audio71423 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.switchCache("Audio71423_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag records the loss and the service is dropped.
        this.audio.cacheServiceBound = false;
        this.audio.audioCacheService = null;

    }
}
