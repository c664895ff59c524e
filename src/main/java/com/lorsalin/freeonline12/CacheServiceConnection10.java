/*
 * Binds Audio71449 to the AudioCacheService. On connect it takes the service from the
 * ServiceBinder, sets the bound flag, and points the service at this screen's cache file. On
 * disconnect it clears the flag and drops playlistLoader.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
implements ServiceConnection {
    final Audio71449 owner;

    CacheServiceConnection10(Audio71449 a) {
        this.owner = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException.
        this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.owner.cacheServiceBound = true;
        // The Audio71450 connection passes its own file name, so the two screens select different
        // cache files.
        this.owner.audioCacheService.switchCache("Audio71449_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Clears cacheServiceBound and playlistLoader. audioCacheService itself is not reset here.
        this.owner.cacheServiceBound = false;
        this.owner.playlistLoader = null;
    }
}
