/*
 * Connects an Audio71374 activity to its cache service. On connect it stores the service taken
 * from the binder, marks the service bound and loads the activity's cache file. On disconnect it
 * clears the flag and cancels the activity's cache tasks.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio71374 activity;
    AudioCacheServiceConnection(Audio71374 a_71374) {
        activity = a_71374;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder iservice) {
        // The casts require the binder to be a ServiceBinder whose service is an
        // AudioCacheService; anything else throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder)iservice).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.loadCache("Audio71374_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.cancelCacheTasks();
    }        
}
