/*
 * Connects Audio71440 to the AudioCacheService. A disconnect clears cacheServiceBound and drops
 * playlistLoader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound AudioCacheService and switches it to this screen's map of offline copies.
 */
final class CacheServiceConnection71440 implements ServiceConnection
{
    /**
     * Activity whose fields both callbacks overwrite.
     */
    final Audio71440 audio;
    CacheServiceConnection71440(Audio71440 a) { this.audio = a; }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.cacheServiceBound = true;
        // The file name is fixed for this screen, so every connect loads the same map.
        this.audio.audioCacheService.switchCache("Audio71440_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // audioCacheService is not reset. Only cacheServiceBound marks it as stale, and
        // playlistLoader is dropped with it.
        this.audio.cacheServiceBound = false;
        this.audio.playlistLoader = null;
    }
}
