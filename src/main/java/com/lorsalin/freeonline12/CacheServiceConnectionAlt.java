package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection class to do additional setup needed after audio cache service binds. */
final class CacheServiceConnectionAlt implements ServiceConnection
{
    /** Activity creating this object. */
    final Audio71444 activity;

    /** Constructor. */
    CacheServiceConnectionAlt(Audio71444 main)
    {
        // Save activity for later use
        activity = main;
    }
    
    /** Called when connection is created to audio cache service. */
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Get service binder after it is connected
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // This is true while connected and set false on disconnect.
        activity.cacheServiceBound = true;
        // Start using cache for audio files
        activity.audioCacheService.switchCache("Audio71444_cache.dat");
    }
    
    /** Called when connection to audio cache service is lost. */
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        // The cache check timer stops because the service it polls is gone.
        activity.clearPlaylistTask();
    }
}
