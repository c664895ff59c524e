/*
 * Connects the activity to the audio cache service. On connect it stores the service, sets
 * cacheConnected and switches the service to this activity's cache file; on disconnect it clears
 * the flag and the reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection31 implements ServiceConnection {
    final Audio71426 activity;

    CacheServiceConnection31(Audio71426 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheConnected = true;
        // The switch is made on every reconnect, not only on the first one.
        this.activity.audioCacheService.switchCache("Audio71426_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheConnected = false;
        this.activity.audioCacheService = null;
    }
}
