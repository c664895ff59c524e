/*
 * Maps FileDownloader broadcasts onto per-URI cache state and re-sends them under the service's
 * own AudioCache actions. Every case first requires a non-empty FROM_URI that the current cache
 * map already contains, so broadcasts for unknown URIs leave the map untouched and send nothing.
 * DOWNLOADING and DOWNLOADED forward the target path. ERROR forwards the downloader's message when
 * one is present.
 */
package com.lorsalin.freeonline12;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Responds to download-based broadcast Intents. */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver (final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.lorsalin.freeonline12.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String uri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && service.cache.contains(uri)) {
				String toPath = intent.getStringExtra("com.lorsalin.freeonline12.extra.TO_PATH");
				// The status moves from QUEUED, which download sets before starting the
				// downloader, to DOWNLOADING once the downloader reports that it has started.
				service.cache.setStatus(uri, CacheState.DOWNLOADING);
				service.broadcastDownloading(uri, toPath);
			}
		}

		if ("com.lorsalin.freeonline12.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String uri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && service.cache.contains(uri)) {
				String toPath = intent.getStringExtra("com.lorsalin.freeonline12.extra.TO_PATH");

				// A finished download marks the item available as well as DOWNLOADED. CANCELLED
				// and ERROR change only the status and leave availability as it was.
				service.cache.setAvailable(uri, true);
				service.cache.setStatus(uri, CacheState.DOWNLOADED);

				// AUTOPLAY defaults to false when the downloader omits it and is passed through
				// unchanged in the DOWNLOADED broadcast.
				boolean autoplay = intent.getBooleanExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);

				service.broadcastDownloaded(uri, toPath, autoplay);

			}
		} else if ("com.lorsalin.freeonline12.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String uri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && service.cache.contains(uri)) {
				service.cache.setStatus(uri, CacheState.CANCELLED);
			}
		} else if ("com.lorsalin.freeonline12.FileDownloader.broadcast.ERROR".equals(action)) {
			String uri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
			if ((uri != null) && (uri.length() > 0) && service.cache.contains(uri)) {
				service.cache.setStatus(uri, CacheState.ERROR);

				String errorMessage = intent.getStringExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR broadcast, which
				// carries an empty FILE extra instead of this URI.
				if ((errorMessage != null) && (errorMessage.length() > 0))
					service.broadcastErrorMessage(uri, errorMessage);
				else
					service.broadcastError();
			}
		}
	}

}
