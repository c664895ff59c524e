package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** ServiceConnection for the audio cache service. */
final class CacheServiceConnection18 implements ServiceConnection {
    /** Constructs a connection bound to the given activity instance. */
    CacheServiceConnection18(Audio71388 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        // The cast throws unless the binder returns an AudioCacheService.
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        // The cache switches to a fixed file name on each connect.
        audio.cacheService.switchCache("Audio71388_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Mark the cache service as unbound and clear its state
        audio.cacheBound = false;
        // The service reference is cleared after the flag reset.
        audio.cacheService = null;
    }

    /** The activity instance for cache service operations. */
    private final Audio71388 audio;
}
