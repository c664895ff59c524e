/*
 * A local binder: the connection receives the service object itself, which works only when the
 * client runs in the service's process.
 */
package com.lorsalin.freeonline12;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that AudioService and AudioCacheService return from onBind: it hands the bound
 * service itself to the screen's connection, which casts it to the service it bound.
 */
public class ServiceBinder<S extends Service> extends Binder {
	private final S service;

	public ServiceBinder(S service) {
		this.service = service;
	}

	public S getService() {
		return service;
	}
}
