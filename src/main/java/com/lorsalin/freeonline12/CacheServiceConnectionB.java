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
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheServiceBound = true;
      // Selects this screen's own cache file; Audio71415 uses a different file name.
      this.audio.cacheService.switchCache("Audio71416_cache.dat");
      Audio71416 owner = this.audio;
      Audio71416.getCurrentIndex();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; cacheService keeps its last reference.
      this.audio.cacheServiceBound = false;
      Audio71416.onCacheDisconnected(this.audio);
      Audio71416 owner = this.audio;
      int currentIndex = Audio71416.getCurrentIndex();
   }
}
