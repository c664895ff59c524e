/*
 * With STREAM as the only constant, every preference choice resolves to the streaming player.
 */
package com.lorsalin.freeonline12;

/**
 * The kind of player the preferences choose: the streaming player, which plays a track from its
 * URL, asset or file as it comes.
 */
public enum PlayerType {
	STREAM
}
