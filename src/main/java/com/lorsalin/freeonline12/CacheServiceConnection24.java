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
        activity.audioCacheService =
            (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        // The cache file is switched right after binding, before anything else here uses the
        // service.
        activity.audioCacheService.switchCache(
          "Audio71401_cache.dat");

        Audio71401.access$4600();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // Only the flag is cleared here. audioCacheService keeps its last reference.
        activity.serviceBound = false;
        Audio71401.access$7400(activity);

        Audio71401.access$4600();
    }
    
}
