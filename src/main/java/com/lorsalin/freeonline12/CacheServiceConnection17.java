/*
 * Binds Audio71385 to the audio cache service: on connect it stores the service, sets
 * cacheServiceBound and selects this screen's cache file; on disconnect it clears both.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    final Audio71385 audio;

    CacheServiceConnection17(Audio71385 audio) {
        this.audio = audio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheServiceBound = true;
        // The cache file is switched before any other use, so lookups after binding hit
        // Audio71385_cache.dat and not the file Audio71386 uses.
        this.audio.audioCacheService.switchCache("Audio71385_cache.dat");
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag and the audioCacheService field are reset.
        this.audio.cacheServiceBound = false;
        this.audio.audioCacheService = null;
    }
}
