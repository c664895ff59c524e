/*
 * Links the Audio71430 screen to the cache service. On connect, it stores the service on the
 * screen, marks it bound and switches the service to that screen's own cache file. On disconnect,
 * it clears the bound flag and the screen's playlist loader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection71430 implements ServiceConnection
{
    final Audio71430 audio;

    AudioCacheServiceConnection71430(Audio71430 a) { this.audio = a; }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // Set while the cache service is bound and cleared on disconnect.
        this.audio.cacheServiceBound = true;

        // Cache state is loaded from this file before any other code reads the cache.
        this.audio.audioCacheService.switchCache("Audio71430_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        this.audio.cacheServiceBound = false;
        // Only the flag and the loader are cleared; audioCacheService still holds the old service
        // object.
        this.audio.playlistLoader = null;
    }
}
