package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to the audio cache service. */
final class CacheServiceConnection71418 implements ServiceConnection {
    final Audio71418 audio;

    CacheServiceConnection71418(Audio71418 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className,
            IBinder service)
    {
        // After binding to the local service we can cast the
        // IBinder object to the concrete class because we know
        // that the service runs in this process.
        audio.cacheService =
            (AudioCacheService)
            ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        // The cache file is switched, so the states shown come from this screen's cache file.
        audio.cacheService.switchCache("Audio71418_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        audio.cacheBound = false;
        // The reference is cleared, so the list stops showing states from the disconnected
        // service.
        audio.cacheService = null;
    }
}
