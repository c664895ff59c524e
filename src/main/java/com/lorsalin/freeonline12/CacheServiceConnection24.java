/*
 * Hands the bound cache service to Audio71401 on connect, sets its connected flag and points the
 * service at this activity's cache file; on disconnect both the flag and the reference are
 * cleared.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24
    implements 
        ServiceConnection
{

    private final Audio71401 activity;

    CacheServiceConnection24(final Audio71401 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service)
    {
        // The cast assumes the binder is a ServiceBinder whose service is an AudioCacheService;
        // any other binder throws ClassCastException.
        activity.audioCacheService =
            (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceConnected = true;

        // Called through the field just set, so the assignment above must come first.
        activity.audioCacheService.switchCache(
          "Audio71401_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // The flag and the service reference are cleared here.
        activity.cacheServiceConnected = false;
        activity.audioCacheService = null;

    }
    
}
