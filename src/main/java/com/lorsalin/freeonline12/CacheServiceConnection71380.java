/*
 * Takes the AudioCacheService that binds to Audio71380, records it with cacheServiceBound and
 * points it at the screen's cache file. A disconnect clears both the flag and the reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection71380 implements ServiceConnection {
    /**
     * Activity whose cache fields both callbacks overwrite.
     */
    final Audio71380 activity;

    CacheServiceConnection71380(Audio71380 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The reference is stored before the flag is raised and before switchCache is called on
        // it.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.cacheServiceBound = true;
        // Cache state is loaded as soon as the service is bound, from a file whose name is fixed
        // for this activity.
        activity.audioCacheService.switchCache("Audio71380_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Both the flag and the reference are cleared, so after a disconnect audioCacheService
        // reads as null.
        activity.cacheServiceBound = false;
        activity.audioCacheService = null;
    }
}
