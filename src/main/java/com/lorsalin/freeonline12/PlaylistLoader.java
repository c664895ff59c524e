/*
 * A cache map keyed by track URI. Entries are added with a progress and a CacheState, changed
 * through the set methods and read back through the getters. A single AudioCacheListener can be
 * set. getFileName and createPath give names and paths for a URI's copy within getCacheDirectory.
 */
package com.lorsalin.freeonline12;

/**
 * The map of offline copies of tracks, keyed by each track's URI: AudioCacheMap holds it and
 * AudioCacheService hands its calls on to the map it has loaded.
 */
public interface PlaylistLoader {
	CacheItem getItem(String uri);

	String getCacheDirectory();

	void setListener(AudioCacheListener listener);

	void setProgress(String uri, int progress);

	void addItem(String uri, int progress, CacheState status);

	void setStatus(String uri, CacheState status);

	void setPath(String uri, String path);

	void setAvailable(String uri, boolean available);

	boolean contains(String uri);

	/** Whether the copy of the URI has been downloaded and is there. */
	boolean isCached(String uri);

	CacheState getStatus(String uri);

	String getPath(String uri);

	String getFileName(String uri);

	/** A new path in the cache directory for a copy of the URI. */
	String createPath(String uri);
}
