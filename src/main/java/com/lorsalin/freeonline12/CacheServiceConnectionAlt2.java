/*
 * Binds Audio71450 to the AudioCacheService. On connect it stores the service, sets the bound
 * flag, and points the service at this screen's cache file. On disconnect it clears the flag and,
 * through a static helper, the pending playlist task.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2
implements ServiceConnection {
    final Audio71450 owner;

    CacheServiceConnectionAlt2(Audio71450 a) {
        this.owner = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.owner.cacheServiceBound = true;
        // The file name differs from the one the Audio71449 connection passes.
        this.owner.audioCacheService.switchCache("Audio71450_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Clears cacheServiceBound and the pending playlist task. audioCacheService itself is not reset here.
        this.owner.cacheServiceBound = false;
        Audio71450.clearPendingPlaylistTask(this.owner);
    }
}
