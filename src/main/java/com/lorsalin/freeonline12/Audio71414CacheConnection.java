package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection listener used when the cache service is bound
 * (including any unbinding that needs to be handled).
 * 
 */
final class Audio71414CacheConnection implements ServiceConnection {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new cache service connection listener for the specified
	 * activity.
	 * 
	 * @param audio
	 *            the activity
	 */
	Audio71414CacheConnection(Audio71414 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ServiceConnection#onServiceConnected(android.content.ComponentName
	 * , android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// Cast the IBinder and get the AudioCacheService instance
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		// The flag is set before the cache file is loaded. The file name carries this activity's
		// class name, so each activity reads its own cache file.
		audio.cacheBound = true;
		// Load this activity's cache file
		audio.cacheService.switchCache("Audio71414_cache.dat");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.ServiceConnection#onServiceDisconnected(android.content
	 * .ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// The flag is cleared, then cacheService is reset.
		audio.cacheBound = false;
		audio.cacheService = null;
	}

}
