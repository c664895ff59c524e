/*
 * Connects Audio71438 to the AudioCacheService, setting the service and cacheBound on connect and
 * clearing the flag and the loader on disconnect.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection71438
implements ServiceConnection {
    /**
     * Activity whose fields both callbacks overwrite.
     */
    final Audio71438 owner;

    CacheServiceConnection71438(Audio71438 a) {
        this.owner = a;
    }

    /**
     * Stores the cache service and loads its index from the file named after this screen,
     * Audio71438_cache.dat.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // The reference is stored before the flag is raised and before switchCache is called on
        // it.
        this.owner.cacheBound = true;
        this.owner.audioCacheService.switchCache("Audio71438_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Clears cacheBound and playlistLoader. audioCacheService itself is not reset here.
        this.owner.cacheBound = false;
        this.owner.playlistLoader = null;
    }
}
