/*
 * Main-thread end of a kept-copy deletion. FileDeleteTask calls onFileDeleted with its result, and
 * the service's map and broadcasts are updated from the uri and path given here.
 */
package com.lorsalin.freeonline12;

/**
 * Ends AudioCacheService's deletion of a kept copy: once the file is gone, drops the URI's entry
 * from the map and broadcasts DELETED; where it could not be deleted, broadcasts ERROR.
 */
public class FileDeleteCallback {
	final AudioCacheService service;
	final String uri;
	final String path;

	public FileDeleteCallback(final AudioCacheService service, final String uri, final String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	/**
	 * deleted is the AND over every path the task was given, so one failure sends ERROR even if
	 * other files went. The map entry then stays.
	 */
	void onFileDeleted(final boolean deleted) {
		if (deleted) {
			// After onDestroy the service has no map.
			if (service.cache instanceof AudioCacheMap) ((AudioCacheMap) service.cache).remove(uri);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastError(uri);
		}
	}
}
