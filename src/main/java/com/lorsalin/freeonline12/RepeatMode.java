/*
 * Constant order sets the ordinal values, so reordering the constants changes them.
 */
package com.lorsalin.freeonline12;

/**
 * What a playlist plays after a track ends: nothing more at its end, the same track again, or
 * the whole list again.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
