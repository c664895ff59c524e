/*
 * Implemented by each screen's stream-info handler, which fills and shows its track-info dialog.
 */
package com.lorsalin.freeonline12;

/**
 * Receives the metadata that a RemoteTrackInfoTask read from a live stream's server, or
 * StreamMetadata.empty() when none could be read.
 */
interface StreamInfoListener3 {
	void onStreamInfo(StreamMetadata metadata);
}
