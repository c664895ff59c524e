/*
 * Takes the AudioCacheService that binds to Audio71400, records it with cacheServiceBound and
 * loads the screen's own cache file.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound AudioCacheService for Audio71400 and switches it to the screen's cache file. */
final class CacheConnection3 implements ServiceConnection
{
    /**
     * Activity whose cache fields both callbacks overwrite.
     */
    private final Audio71400 activity;

    CacheConnection3(final Audio71400 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The file name is fixed for this screen, so every connect loads the same cache.
        activity.audioCacheService.switchCache("Audio71400_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // Only the flag is cleared, and audioCacheService keeps the reference to the lost service.
        activity.cacheServiceBound = false;
    }
}
