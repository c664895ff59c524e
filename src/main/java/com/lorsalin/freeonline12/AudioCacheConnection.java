package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * <p>Service connection for the audio cache service.
 * Stores the AudioCacheService reference and loads the cache file,
 * and refreshes the cache views on disconnection.</p>
 */
final class AudioCacheConnection implements ServiceConnection {

    final Audio71448 audioActivity;

    AudioCacheConnection(Audio71448 audioActivity) {
        this.audioActivity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        // cacheServiceBound follows the cache service binding, not the player, and is cleared again on
        // disconnect.
        audioActivity.cacheServiceBound = true;
        // The cache file name is fixed for this activity. Renaming it switches to a different
        // file.
        audioActivity.audioCacheService.switchCache("Audio71448_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audioActivity.cacheServiceBound = false;
        // Views are updated after cacheServiceBound is cleared, so they reflect the lost binding.
        audioActivity.playlistLoader = null;
    }
}
