/*
 * Holds Audio71422's cache service while it is bound and switches it to that activity's own cache
 * file. On disconnect it clears both the reference and the flag.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondaryCacheServiceConnection implements ServiceConnection {
    SecondaryCacheServiceConnection(Audio71422 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Save the service instance
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        // Here cacheServiceBound follows the cache connection: true on connect, false on disconnect.
        audio.cacheServiceBound = true;
        
        // The switch happens at once after binding, so Audio71422 reads and writes
        // "Audio71422_cache.dat" and never Audio71421's file.
        audio.audioCacheService.switchCache("Audio71422_cache.dat");
        
    }
    
    public final void onServiceDisconnected(ComponentName name) {
        // The reference is nulled as well, so later checks for a null cache service skip work.
        audio.cacheServiceBound = false; 
        audio.audioCacheService = null;
    }

    private final Audio71422 audio;
}
