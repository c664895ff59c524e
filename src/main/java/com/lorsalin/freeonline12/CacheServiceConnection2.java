package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this screen's cache file.
 */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio71432 activity;

    CacheServiceConnection2(Audio71432 a) {
        activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        activity.cacheService = (AudioCacheService) binder.getService();
        activity.cacheBound = true;
        // The cache is switched to this activity's own file.
        activity.cacheService.switchCache("Audio71432_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        // The playlist load task is dropped with the lost service.
        activity.playlistLoader = null;
    }
}
