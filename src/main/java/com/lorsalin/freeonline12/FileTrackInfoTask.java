/*
 * Background tag reader. doInBackground opens the path with MediaMetadataRetriever and builds a
 * TrackInfo from the artist, album and year tags. onPostExecute passes the result to the
 * TrackInfoListener3 on the main thread. readTags and release are static and need no task
 * instance.
 */
package com.lorsalin.freeonline12;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track file, by its path, and hands them to the listener (null when the file
 * can't be read).
 */
final class FileTrackInfoTask extends TrackInfoTask<String, TrackInfo> {
	private final TrackInfoListener3 listener;

	FileTrackInfoTask(TrackInfoListener3 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(params[0]);
			return readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// release runs on every path, success included, so the retriever's native resources
			// are freed.
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		listener.onTrackInfo(result);
	}

	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		// extractMetadata gives null for a missing tag, so any of the three values can be null.
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	static void release(MediaMetadataRetriever retriever) {
		try {
			// Errors from release are swallowed, since the tags were already read.
			retriever.release();
		} catch (IOException | RuntimeException e) {
		}
	}
}
