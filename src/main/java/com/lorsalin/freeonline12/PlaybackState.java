/*
 * The connections start their progress display only for Paused, and a new Playlist starts out
 * Stopped.
 */
package com.lorsalin.freeonline12;

/**
 * The state of AudioService's player. The service sends its name in the STATE extra of its
 * STATE_CHANGED broadcast.
 */
public enum PlaybackState {
	Stopped, Preparing, Playing, Paused
}
