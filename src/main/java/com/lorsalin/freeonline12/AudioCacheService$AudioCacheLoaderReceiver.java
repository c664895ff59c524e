/*
 * Handles the result broadcasts of the cache loader and applies them to the owning service. Each
 * of the LOADED, CANCELLED and ERROR cases acts only when the FILENAME extra equals
 * service.loadingFilename, so results for a load that is no longer current are ignored. Every
 * accepted case ends by clearing loading and loadingFilename, which lets loadCache start a later
 * load of the same file again.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver (final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive (final Context context, final Intent intent) {
		String action = intent.getAction();

		if ("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");

			// On LOADED, the parcelled map replaces the service's cache wholesale, and
			// cacheFilename records where it came from so that a later switch or onDestroy saves
			// back to that file.
			if ((filename != null) && filename.equals(service.loadingFilename)) {
				service.cacheFilename = filename;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.lorsalin.freeonline12.extra.AUDIO_CACHE");

				// When a pending switch asked for this same file, the switch is now satisfied, so
				// it is cleared and the saver receiver will not start a second load.
				if (filename.equals(service.pendingFilename)) service.pendingFilename = "";

				// Observe items changes in cache map.
				service.cache.setListener(new ServiceCacheListener(service));

				// Notify listeners that the cache has been loaded.
				service.broadcastLoaded(filename);

				// The flags are reset only after the new map has its listener and LOADED has been
				// sent, so the service stays marked as loading until it has finished its own
				// update.
				service.loading = false;
				service.loadingFilename = "";
			}
		} else if ("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");

			if ((filename != null) && filename.equals(service.loadingFilename)) {
				service.broadcastCancelled(filename);

				service.loading = false;
				service.loadingFilename = "";
			}
		} else if ("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			// Forward the error on the broadcast of the AudioCacheService.
			String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");

			if ((filename != null) && filename.equals(service.loadingFilename)) {
				service.broadcastError();

				service.loading = false;
				service.loadingFilename = "";
			}
		}
	}

}
