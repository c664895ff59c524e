/*
 * Holds one cached track's record, with defaults that describe a track that has no copy.
 */
package com.lorsalin.freeonline12;

/**
 * One entry of AudioCacheService's map: the path of the track's offline copy, whether the copy is
 * there, its CacheState and the saved play position. AudioCacheMap sets its fields.
 */
public class CacheItem {
	/**
	 * Starts empty rather than null, so entries made by empty() never hold a null path.
	 */
	String path = "";
	int progress;
	CacheState status = CacheState.NONE;
	/**
	 * false by default, so isAvailable() on an empty entry reports that there is no copy.
	 */
	boolean available;

	/** The entry of a track the map does not hold: no copy, state NONE. */
	public static CacheItem empty() {
		// Each call returns a new object, so callers never share one empty entry.
		return new CacheItem();
	}

	public boolean isAvailable() {
		return available;
	}

	public CacheState getState() {
		return status;
	}
}
