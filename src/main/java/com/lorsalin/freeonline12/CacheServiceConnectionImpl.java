package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and switches it to this activity's own cache file.
 */
final class CacheServiceConnectionImpl implements ServiceConnection
{
	private final Audio71396 player;


	//
	// PUBLIC
	//

	public CacheServiceConnectionImpl( Audio71396 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS ServiceConnection
	//

	public void onServiceConnected( ComponentName className, IBinder service )
	{
		player.cacheService = (AudioCacheService)( (ServiceBinder)service ).getService();


		player.paused = true;

		// Load cache state of current playlist.
		player.cacheService.switchCache( "Audio71396_cache.dat" );


		Audio71396.getRequestedOrder();
	}

	public void onServiceDisconnected( ComponentName className )
	{
		// On disconnect paused is reset to false and the service state is cleared.
		player.paused = false;

		player.clearServiceState();

		Audio71396.getRequestedOrder();
	}
}
