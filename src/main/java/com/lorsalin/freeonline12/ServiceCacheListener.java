/*
 * An adapter that keeps nothing but the service it reports to.
 */
package com.lorsalin.freeonline12;

/** Passes the changes of AudioCacheService's map on as the service's STATUS_CHANGE broadcast. */
public class ServiceCacheListener implements AudioCacheListener {
	final AudioCacheService service;

	public ServiceCacheListener(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(final String uri, final CacheState status) {
		// Forwards both arguments unchanged, so any filtering or formatting belongs to the
		// service.
		service.broadcastStatusChange(uri, status);
	}
}
