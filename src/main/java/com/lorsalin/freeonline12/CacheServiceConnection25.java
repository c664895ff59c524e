package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection
{
	final Audio71402 activity;

	CacheServiceConnection25( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected( final ComponentName name, final IBinder service )
	{
		// Get the cache service instance
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		// cacheServiceBound follows the binding: true on connect, false on disconnect.
		activity.cacheServiceBound = true;
		
		// Switch to this activity's cache file
		activity.audioCacheService.switchCache( "Audio71402_cache.dat" );
	}

	@Override
	public final void onServiceDisconnected( final ComponentName name )
	{
		activity.cacheServiceBound = false;

		// The flag is cleared before the service reference, so nothing sees the cache as available.
		activity.audioCacheService = null;

	}
}
