package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and switches it to this activity's own cache file.
 */
final class CacheServiceConnection22 implements ServiceConnection
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public CacheServiceConnection22( Audio71395 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS ServiceConnection
	//

	public void onServiceConnected( ComponentName className, IBinder service )
	{
		player.cacheService = (AudioCacheService)( (ServiceBinder)service ).getService();


		player.cacheServiceBound = true;

		// Load cache state of current playlist.
		player.cacheService.switchCache( "Audio71395_cache.dat" );
	}

	public void onServiceDisconnected( ComponentName className )
	{
		// On disconnect the pending restore is dropped and the service reference is cleared.
		player.cacheServiceBound = false;

		player.cacheService = null;
	}
}
