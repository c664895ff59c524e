package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection
{
	final Audio71381 activity;

	CacheServiceConnection14(Audio71381 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// Cast to ServiceBinder and get service object
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();

		// Marks that cache state needs syncing. Each page switches to its own cache file on every
		// connect.
		activity.cacheServiceBound = true;

		// Update cache name for this page
		activity.audioCacheService.switchCache("Audio71381_cache.dat");

	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.cacheServiceBound = false;
		// Disconnect clears the pending mark and cancels the activity's cache pass together.
		activity.cancelCacheTasks();

	}
}
