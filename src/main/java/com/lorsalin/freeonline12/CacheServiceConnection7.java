package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection class to do additional setup needed after audio cache service binds. */
final class CacheServiceConnection7 implements ServiceConnection
{
    /** Activity creating this object. */
    final Audio71443 activity;

    /** Constructor. */
    CacheServiceConnection7(Audio71443 main)
    {
        // Save activity for later use
        activity = main;
    }
    
    /** Called when connection is created to audio cache service. */
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Get service binder after it is connected
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // This is set true on connect and false on disconnect.
        activity.cacheServiceBound = true;
        // Start using cache for audio files
        activity.audioCacheService.switchCache("Audio71443_cache.dat");
    }
    
    /** Called when connection to audio cache service is lost. */
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheServiceBound = false;
        // The cache check timer is stopped because the service it polls is gone.
        activity.clearPlaylistLoader();
    }
}
