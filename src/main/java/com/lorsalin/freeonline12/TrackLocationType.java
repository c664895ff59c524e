/*
 * Parses a track's source kind from its resource name and classifies it as live or local.
 */
package com.lorsalin.freeonline12;

import java.util.Locale;

/**
 * Where a track comes from, as a screen's R.array.AudioNNNNN_track_types names it: an asset of
 * the app, a file, a remote file (URL), a live stream, or a feed that the playlist manager expands
 * into tracks.
 */
public enum TrackLocationType {
	ASSET, FILE, URL, LIVE_STREAM, FEED;

	/** The type a track_types entry names ("asset", "file", "url", "live_stream", "feed"). */
	static TrackLocationType fromName(String name) {
		// Trimming and Locale.US upper-casing map " live_stream " to LIVE_STREAM under any default
		// locale; an unknown name makes valueOf throw IllegalArgumentException.
		return valueOf(name.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	public boolean isLocal() {
		return this == ASSET || this == FILE;
	}
}
