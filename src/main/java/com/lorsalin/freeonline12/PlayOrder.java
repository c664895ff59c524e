/*
 * Playlist walks its items by index under SEQUENTIAL and by its shuffled list under SHUFFLE.
 */
package com.lorsalin.freeonline12;

/**
 * The order in which a playlist plays its tracks.
 */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
