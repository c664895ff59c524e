/*
 * Callback interface through which a cache map reports each entry's change of state.
 */
package com.lorsalin.freeonline12;

/** Told by the cache map when the CacheState of an entry changes. */
public interface AudioCacheListener {
	void onStatusChanged(String uri, CacheState status);
}
