package com.lorsalin.freeonline12;

/**
 * The app's fixed settings for offline copies of tracks, read by AudioCacheService and by the
 * screens' cache tasks: copies can be made, read and deleted, and downloads left queued go on
 * when a screen refreshes its list.
 */
public final class PlaybackPrefs {
	private PlaybackPrefs() {
	}

	/** Offline copies are in use: they can be downloaded, played from and deleted. */
	public static boolean isCacheEnabled() {
		return true;
	}

	/** A download still queued is started again when a screen refreshes its list. */
	public static boolean isAutoCacheEnabled() {
		return true;
	}
}
