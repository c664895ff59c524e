/*
 * Binds Audio71375 to AudioCacheService, keeping the service reference and the cacheServiceBound
 * flag in step with the connection.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final Audio71375 activity;

    CacheServiceConnection12(Audio71375 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        activity.cacheServiceBound = true;
        // Right after binding, the cache is switched to the name Audio71375_cache.dat.
        activity.audioCacheService.switchCache("Audio71375_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        // With the reference nulled, code that checks audioCacheService for null skips cache work
        // while unbound.
        activity.audioCacheService = null;
    }
}
