/*
 * Follows the cache service binding for the activity. Connecting stores the service, marks it
 * bound and points it at this activity's cache file, while disconnecting drops both.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection {
  final Audio71393 activity;

  CacheServiceConnectionAlt4(Audio71393 activity) {
    this.activity = activity;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    activity.audioCacheService =
        (AudioCacheService) ((ServiceBinder<?>) service).getService();
    activity.cacheServiceBound = true;
    // The bound flag is set only after the reference is stored, so the flag is never true while
    // the reference is still null.
    activity.audioCacheService
        .switchCache("Audio71393_cache.dat");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Clears the flag and the audioCacheService reference.
    activity.cacheServiceBound = false;
    activity.audioCacheService = null;
  }
}
