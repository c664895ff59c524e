/*
 * Immutable holder read by the TrackInfoListener3 callbacks. They copy each value as is into the
 * activity's track-info fields, nulls included.
 */
package com.lorsalin.freeonline12;

/**
 * The tags of an asset or file that the track info dialog shows: artist, album and year, each
 * null when the track has none.
 */
final class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
