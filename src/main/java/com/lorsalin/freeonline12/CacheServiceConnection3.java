package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Implements the inter-component service listener interface for the cache management service.
 */
final class CacheServiceConnection3 implements ServiceConnection {
	/**
	 * The activity instance which is the target for service connection events.
	 */
	final Audio71435 activity;
	
	/**
	 * Constructs the service connection for the specified activity.
	 * @param manageableActivity The manageable activity for which the service is bound.
	 */
	CacheServiceConnection3(Audio71435 manageableActivity) {
		activity = manageableActivity;
	}
	
	/**
	 * Binds to the cache management service on startup.
	 * 
	 * @param className The service component.
	 * @param binder The binder object for the service.
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		ServiceBinder myBinder = (ServiceBinder) binder;
		// Same in-process binder cast as the playback connection.
		activity.audioCacheService = (AudioCacheService) myBinder.getService();
		activity.cacheServiceBound = true;

		// Load and initialize the cache information for this activity
		activity.audioCacheService.switchCache("Audio71435_cache.dat");

		// switchCache above names this activity's own cache file.
	}
	
	/**
	 * Clears flag noting service is not currently bound.
	 * 
	 * @param className The service component.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheServiceBound = false;
		
		// Besides clearing the flag, the playlist load task is dropped.
		activity.playlistLoader = null;
		
	}
}
