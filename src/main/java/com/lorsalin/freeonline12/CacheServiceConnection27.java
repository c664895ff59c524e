/*
 * Connects the activity to the audio cache service. On connect it stores the service taken from
 * the binder, marks it bound and switches it to this activity's cache file. On disconnect it
 * clears both the flag and the reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection {
    final Audio71417 audio;

    CacheServiceConnection27(Audio71417 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(final ComponentName className,
            final IBinder binder) {
        // The binder must be a ServiceBinder, otherwise this cast throws ClassCastException before
        // the bound flag is set.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;

        // Use this activity's cache file
        audio.audioCacheService.switchCache("Audio71417_cache.dat");

    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // The bound flag is cleared first, then audioCacheService is reset.
        audio.cacheServiceBound = false;

        // After a disconnect this field is null, so any code that reaches the service through it
        // has to check for null.
        audio.audioCacheService = null;

    }
}
