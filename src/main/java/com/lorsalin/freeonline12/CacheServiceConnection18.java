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
        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        // The cache switches to a fixed file name on each connect, before the playlist file name
        // is read.
        audio.audioCacheService.switchCache("Audio71388_cache.dat");
        audio.getPlaylistFileName();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Mark the cache service as unbound and clear its state
        audio.cacheBound = false;
        // State is cleared after the flag reset; audioCacheService itself is not set to null here.
        audio.clearCacheState();
        audio.getPlaylistFileName();
    }

    /** The activity instance for cache service operations. */
    private final Audio71388 audio;
}
