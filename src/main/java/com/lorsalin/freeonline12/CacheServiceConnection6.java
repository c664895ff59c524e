package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of the Audio71442 class to the AudioCacheService.
 */
final class CacheServiceConnection6 implements ServiceConnection
{

    final Audio71442 audio;

    CacheServiceConnection6(Audio71442 audio)
    {
        this.audio = audio;
    }

    /**
     * The cache file is switched on every connect, including a reconnect after the service was
     * lost.
     */
    public void onServiceConnected(ComponentName componentName, IBinder ibinder)
    {
        //Retrieve the AudioCacheService object from the binder object.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        //Switch the cache only after obtaining the AudioCacheService instance.
        audio.audioCacheService.switchCache("Audio71442_cache.dat");


    }

    /**
     * Only the flag and the indicator animation change. audioCacheService itself keeps its value.
     */
    public void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceBound = false;

        audio.playlistLoader = null;

    }

}
