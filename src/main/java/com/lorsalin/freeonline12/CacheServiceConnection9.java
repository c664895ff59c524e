/*
 * Binds Audio71446 to the AudioCacheService. On connect it stores the service, sets
 * cacheServiceBound and switches the cache to the activity's own file. On disconnect it clears the
 * flag and playlistLoader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
    implements ServiceConnection {

    final Audio71446 activity;

    CacheServiceConnection9(Audio71446 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        // The switch comes after the fields are set, so the activity already holds the service and
        // the bound flag at that point.
        activity.audioCacheService.switchCache("Audio71446_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheServiceBound = false;
        // The playlist load task is dropped whenever the cache service goes away.
        activity.playlistLoader = null;
    }
}
