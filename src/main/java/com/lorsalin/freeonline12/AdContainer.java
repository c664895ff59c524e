/*
 * Single-value enum passed to AdHandler.show to say where the ad layout goes.
 */
package com.lorsalin.freeonline12;

/**
 * What holds the ad inside a screen's layout. NONE: the ad layout goes straight into the screen's
 * layout.
 */
public enum AdContainer {
	NONE
}
