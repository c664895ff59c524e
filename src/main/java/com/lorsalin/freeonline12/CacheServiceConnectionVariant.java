/*
 * Connection to the cache service for Audio71382. On connect it stores the service from the
 * binder, sets the bound flag and switches the cache to this page's file name.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionVariant implements ServiceConnection
{
	final Audio71382 activity;

	CacheServiceConnectionVariant(Audio71382 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// Cast to ServiceBinder and get service object
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();

		activity.cacheServiceBound = true;

		// Update cache name for this page
		activity.audioCacheService.switchCache("Audio71382_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// A disconnect resets the bound flag and also drops the service reference, so code that
		// checks the field for null sees the service as gone.
		activity.cacheServiceBound = false;
		activity.audioCacheService = null;

	}
}
