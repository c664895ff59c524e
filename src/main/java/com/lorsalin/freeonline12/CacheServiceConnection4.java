/*
 * Links the Audio71439 instance to the audio cache service: connecting stores the service, sets
 * the bound flag and switches to the Audio71439_cache.dat cache.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio71439 player;

    CacheServiceConnection4(Audio71439 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        player.cacheServiceBound = true;
        // Runs on every connect, so each rebind points the service back at this cache file.
        player.audioCacheService.switchCache("Audio71439_cache.dat");
    }

    /**
     * The bound flag is cleared before the playlist load task is dropped.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        player.cacheServiceBound = false;
        player.playlistLoader = null;
    }
}
