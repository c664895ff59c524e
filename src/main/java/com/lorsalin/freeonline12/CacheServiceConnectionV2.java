/*
 * Binds Audio71447 to the AudioCacheService. Connecting stores the service, sets cacheBound and
 * switches to the Audio71447 cache file. Disconnecting clears cacheBound and playlistLoader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2
    implements ServiceConnection {

    final Audio71447 activity;

    CacheServiceConnectionV2(Audio71447 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheBound = true;
        activity.cacheService.switchCache("Audio71447_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheBound = false;
        activity.playlistLoader = null;
    }
}
