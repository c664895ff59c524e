/*
 * Stores the bound cache service on the activity, marks it bound and switches it to this
 * activity's own cache file. On disconnect it clears both fields, so the cache refresh task sees a
 * null service and does nothing.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {

    final Audio71389 activity;

    CacheServiceConnection19(Audio71389 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        // The file name is specific to this activity, so its cache entries stay separate from
        // Audio71390's file.
        activity.cacheService.switchCache("Audio71389_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
