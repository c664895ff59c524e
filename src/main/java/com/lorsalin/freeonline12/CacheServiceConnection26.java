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
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheServiceBound = true;
      // Selects this screen's own cache file; Audio71416 uses a different file name.
      this.audio.cacheService.switchCache("Audio71415_cache.dat");
      Audio71415 owner = this.audio;
      Audio71415.getCurrentIndex();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; cacheService keeps its last reference.
      this.audio.cacheServiceBound = false;
      Audio71415.onCacheDisconnected(this.audio);
      Audio71415 owner = this.audio;
      int currentIndex = Audio71415.getCurrentIndex();
   }
}
