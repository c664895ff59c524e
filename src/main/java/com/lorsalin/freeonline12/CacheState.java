/*
 * Names every state a CacheItem can report. A new CacheItem starts at NONE.
 */
package com.lorsalin.freeonline12;

/**
 * State of a track's entry in AudioCacheService's map: where its offline copy stands (queued,
 * downloading, downloaded, ready, cancelled, failed) and, for the track being played, how it plays.
 * The STATUS_CHANGE broadcast carries its name.
 */
public enum CacheState {
	/**
	 * The STATUS_CHANGE broadcast carries the name, so renaming a constant changes the text that
	 * receivers get.
	 */
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
