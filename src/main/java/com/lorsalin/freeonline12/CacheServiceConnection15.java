package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {
	
	final Audio71383 audio;
	
	CacheServiceConnection15(Audio71383 audio) {
		this.audio = audio;
	}

	/**
	 * Switches to this activity's own cache file and marks an update pending.
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		audio.pendingUpdate = true;
		audio.audioCacheService.switchCache("Audio71383_cache.dat");
		Audio71383.getPlaybackMode();
	}

	/**
	 * On loss, the pending update is dropped and the cache state refreshed.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		audio.pendingUpdate = false;
		audio.updateCacheState();
		Audio71383.getPlaybackMode();
	}

}
