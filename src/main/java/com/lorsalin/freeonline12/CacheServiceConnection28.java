/*
 * Stores the cache service in the activity once it is bound and points it at this activity's own
 * cache file. On disconnect it clears the bound flag and the reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28 implements ServiceConnection {
    CacheServiceConnection28(Audio71421 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Save the service instance
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        
        // The cache is switched right after binding, so this activity works on
        // "Audio71421_cache.dat" while Audio71422 uses its own file.
        audio.audioCacheService.switchCache("Audio71421_cache.dat");
        
    }
    
    /**
     * The flag and the service reference are cleared.
     */
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false; 
        audio.audioCacheService = null;
    }

    private final Audio71421 audio;
}
