package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * {@link ServiceConnection} binding {@link Audio71391} to the {@link AudioCacheService}.
 */
final class CacheServiceConnection20 implements ServiceConnection {
    CacheServiceConnection20(Audio71391 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)
                service).getService();
        audio.cacheServiceBound = true;

        // Each connect switches the service to this activity's own cache file, then reads the
        // saved position.
        audio.audioCacheService.switchCache("Audio71391_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect cacheServiceBound is reset and the cache state cleared before the saved position
        // is read.
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
    
    final Audio71391 audio;
}
