/*
 * Receives the binding to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and selects this screen's cache file. On disconnect it clears both.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio71429CacheConnection implements ServiceConnection {
    final Audio71429 audio;

    Audio71429CacheConnection(Audio71429 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Assumes the binder is a ServiceBinder whose service is an AudioCacheService; any other
        // binder throws ClassCastException.
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.cacheServiceBound = true;
        // Switches to the cache file right after connecting, so entries read later come from
        // Audio71429_cache.dat.
        this.audio.audioCacheService.switchCache("Audio71429_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.audio.cacheServiceBound = false;
        // Setting the reference to null lets code that checks audioCacheService for null see that
        // the service has gone.
        this.audio.audioCacheService = null;
    }
}
