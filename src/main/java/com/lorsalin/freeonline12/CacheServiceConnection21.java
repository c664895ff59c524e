/*
 * Tracks the binding to the audio cache service. On connect it stores the service, sets the bound
 * flag and switches the service to this activity's own cache file; on disconnect it clears both
 * the flag and the reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection {
  final Audio71392 activity;

  CacheServiceConnection21(Audio71392 activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    activity.audioCacheService =
      (AudioCacheService) ((ServiceBinder<?>) service).getService();
    activity.cacheServiceBound = true;
    activity.audioCacheService.switchCache("Audio71392_cache.dat");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    activity.cacheServiceBound = false;
    activity.audioCacheService = null;
  }
}
