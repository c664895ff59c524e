package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

	final class CacheServiceConnection30 implements ServiceConnection {
		final Audio71424 activity;

		CacheServiceConnection30(final Audio71424 theActivity) {
			activity = theActivity;
		}

		/**
		 * Same in-process binder cast as the playback connection; the cache state is loaded from
		 * this activity's own file right away.
		 */
		public final void onServiceConnected(final ComponentName className,
				final IBinder serviceBinder) {
			// The service runs in our own process, so its binder
			// can be cast to a concrete class and accessed directly.
			activity.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder)
					.getService();
			activity.cacheConnected = true;
			activity.audioCacheService.switchCache("Audio71424_cache.dat");

		}

		public final void onServiceDisconnected(final ComponentName className) {
			// Called when the connection with the service has
			// been unexpectedly lost
			activity.cacheConnected = false;
			// Clears the flag, then drops the cache service.
			activity.audioCacheService = null;

		}
	};
