/*
 * The shown implementations copy the result into an activity's track-info fields and then open its
 * dialog.
 */
package com.lorsalin.freeonline12;

/**
 * Receives the tags that an AssetTrackInfoTask or FileTrackInfoTask read from a track, or null
 * when none could be read.
 */
interface TrackInfoListener3 {
	void onTrackInfo(TrackInfo info);
}
