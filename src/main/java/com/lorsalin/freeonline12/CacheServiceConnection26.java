/*
 * Connects Audio71415 to an AudioCacheService. On connect it takes the service from the binder,
 * sets the bound flag and switches the service to this screen's own cache file.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection {
   final Audio71415 audio;

   CacheServiceConnection26(Audio71415 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder; any other binder type throws ClassCastException here.
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheServiceBound = true;
      // Audio71416's connection passes its own file name, so the two screens use separate cache
      // files.
      this.audio.cacheService.switchCache("Audio71415_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The flag and the service reference are cleared.
      this.audio.cacheServiceBound = false;
      this.audio.cacheService = null;
   }
}
