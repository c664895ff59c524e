/*
 * Binds the player to the cache service. On connect it stores the service instance, marks it bound
 * and switches the service to this player's cache file; on disconnect it clears the flag and the
 * reference.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
		player.audioCacheService = (AudioCacheService)( (ServiceBinder)service ).getService();


		player.cacheServiceBound = true;

		// Load cache state of current playlist.
		player.audioCacheService.switchCache( "Audio71396_cache.dat" );


	}

	public void onServiceDisconnected( ComponentName className )
	{
		player.cacheServiceBound = false;

		// The reference is nulled so callers that test it for null stop using the lost service.
		player.audioCacheService = null;

	}
}
