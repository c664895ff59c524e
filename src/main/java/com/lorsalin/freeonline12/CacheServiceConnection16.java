/*
 * Tracks the binding of the audio cache service for Audio71384 and switches it to that activity's
 * cache file once connected.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {
  
  final Audio71384 mActivity;

  CacheServiceConnection16(Audio71384 activity) {
    this.mActivity = activity;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.mActivity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    this.mActivity.cacheServiceBound = true;
    this.mActivity.audioCacheService.switchCache("Audio71384_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Clearing the reference makes CacheSyncTask4 see a null service and skip its work.
    this.mActivity.cacheServiceBound = false;
    this.mActivity.audioCacheService = null;
  }

}
