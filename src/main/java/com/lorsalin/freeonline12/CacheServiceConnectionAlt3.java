/*
 * Binds the cache service for Audio71390: stores it, sets the bound flag and switches to this
 * activity's cache file. Disconnect nulls the reference and clears the flag, so code that checks
 * cacheService for null skips cache work.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {

    final Audio71390 activity;

    CacheServiceConnectionAlt3(Audio71390 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        // Each activity switches to its own file name, so entries for Audio71390 are kept apart
        // from Audio71389's cache.
        activity.cacheService.switchCache("Audio71390_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
