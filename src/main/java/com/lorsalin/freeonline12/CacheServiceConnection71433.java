/*
 * Connects Audio71433 to the AudioCacheService. A disconnect clears cacheBound and drops
 * playlistLoader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound AudioCacheService and switches it to this screen's map of offline copies.
 */
final class CacheServiceConnection71433 implements ServiceConnection
{
    /**
     * Activity whose fields both callbacks overwrite.
     */
    final Audio71433 audio;
    CacheServiceConnection71433(Audio71433 a) { this.audio = a; }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.cacheBound = true;
        // The file name is fixed for this screen, so every connect loads the same map.
        this.audio.audioCacheService.switchCache("Audio71433_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // audioCacheService is not reset. Only cacheBound marks it as stale, and playlistLoader is
        // dropped with it.
        this.audio.cacheBound = false;
        this.audio.playlistLoader = null;
    }
}
