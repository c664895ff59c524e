/*
 * Handles the saver's SAVED, CANCELLED and ERROR broadcasts, forming the second half of
 * switchCache. A broadcast is accepted only when its filename equals service.savingFilename. It
 * forwards the matching service broadcast, clears the saving flags and then starts the deferred
 * load stored in pendingFilename, if there is one. The pending file is therefore loaded whether
 * the save succeeded, was cancelled or failed.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver (final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");
			if ((filename != null) && filename.equals(service.savingFilename)) {
				service.broadcastSaved(filename);

				// The saving state is cleared before the pending load starts, so a later saveCache
				// for this file is no longer blocked by the savingFilename check.
				service.saving = false;
				service.savingFilename = "";

				if ((service.pendingFilename != null) && (service.pendingFilename.length() > 0)) {
					service.loadCache(service.pendingFilename);
					// loadCache already clears pendingFilename when it starts a load; this line
					// also clears it when loadCache skipped the request because that file was
					// already loading.
					service.pendingFilename = "";
				}
			}
		} else if ("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");
			if ((filename != null) && filename.equals(service.savingFilename)) {
				service.broadcastCancelled(filename);

				service.saving = false;
				service.savingFilename = "";

				if ((service.pendingFilename != null) && (service.pendingFilename.length() > 0)) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		} else if ("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			// Forward the error on the broadcast of the AudioCacheService.
			String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");
			if ((filename != null) && filename.equals(service.savingFilename)) {
				service.broadcastError();

				service.saving = false;
				service.savingFilename = "";

				if ((service.pendingFilename != null) && (service.pendingFilename.length() > 0)) {
					service.loadCache(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		}
	}

}
