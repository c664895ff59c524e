/*
 * Stores the bound cache service on the activity, sets cacheBound and selects the activity's own
 * cache file. On disconnect it clears cacheBound and the activity's playlistLoader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection for audio cache
final class CacheServiceConnection11 implements ServiceConnection {
    final Audio71451 activity;
    
    CacheServiceConnection11(Audio71451 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, otherwise this cast throws ClassCastException.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheBound = true;
        // This has to follow the assignment above, because switchCache is called through
        // activity.audioCacheService.
        activity.audioCacheService.switchCache("Audio71451_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag and playlistLoader are reset here; audioCacheService keeps its value.
        activity.cacheBound = false;
        activity.playlistLoader = null;
    }
}
