/*
 * Connects Audio71416 to an AudioCacheService. On connect it takes the service from the binder,
 * sets the bound flag and switches the service to this screen's cache file.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {
   final Audio71416 audio;

   CacheServiceConnectionB(Audio71416 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws ClassCastException.
      this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheServiceBound = true;
      // Audio71415's connection passes a different file name, so each screen keeps its own cache
      // file.
      this.audio.audioCacheService.switchCache("Audio71416_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The flag and the service reference are cleared.
      this.audio.cacheServiceBound = false;
      this.audio.audioCacheService = null;
   }
}
