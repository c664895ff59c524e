/*
 * One-value enum; setLoadMode accepts it and keeps nothing.
 */
package com.lorsalin.freeonline12;

/**
 * How a playlist is loaded: AUTOMATIC, from the screen's track arrays or its saved file.
 */
public enum PlaylistLoadMode {
	AUTOMATIC
}
