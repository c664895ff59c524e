/*
 * Holds one snapshot of a stream's status in immutable fields that are set once in the constructor
 * and read through getters. The stream info listeners read it to build the track info title and
 * the status lines.
 */
package com.lorsalin.freeonline12;

/**
 * A live stream's state as its server's status page gives it: listeners (current, peak, max,
 * unique), status (non-zero when the source is online), bitrate in kbps and the song playing.
 * empty() is the one instance that stands for "no metadata".
 */
final class StreamMetadata {
	/**
	 * empty() returns this one object, and callers test for it by reference. Another instance
	 * holding the same zero and blank values is therefore not treated as empty.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * Values are stored as given, with no range or null checks.
	 */
	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	static StreamMetadata empty() {
		return EMPTY;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}
}
