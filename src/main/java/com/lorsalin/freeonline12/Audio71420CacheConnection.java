package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio71420CacheConnection implements ServiceConnection
{
    final private Audio71420 audio;

    Audio71420CacheConnection(Audio71420 audio)
    {
	this.audio = audio;
    }

    /**
     * Stores the cache service, sets cacheServiceBound and switches it to this activity's own cache
     * file.
     */
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
	audio.cacheService = (AudioCacheService) ((ServiceBinder) binder)
		.getService();
	audio.cacheServiceBound = true;
	audio.cacheService.switchCache("Audio71420_cache.dat");
    }

    /**
     * cacheServiceBound is cleared before the activity handles the loss.
     */
    public void onServiceDisconnected(ComponentName name)
    {
	audio.cacheServiceBound = false;
	audio.cacheService = null;
    }
}
