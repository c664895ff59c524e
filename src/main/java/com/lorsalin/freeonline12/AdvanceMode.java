/*
 * Passed to Playlist.moveToNext; the Next button passes MANUAL.
 */
package com.lorsalin.freeonline12;

/**
 * Why a playlist moves to its next track: the user asked (MANUAL), or a track ended
 * (AUTOMATIC), where repeating one track keeps the same one.
 */
public enum AdvanceMode {
	MANUAL, AUTOMATIC
}
