/*
 * Background tag probe for a track packaged as an asset. doInBackground reads the tags from the
 * span the descriptor covers, reusing FileTrackInfoTask's readTags and release. It closes the
 * descriptor whatever the outcome. onPostExecute then hands the result to the listener on the UI
 * thread; the result is null when the retriever threw.
 */
package com.lorsalin.freeonline12;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a track packed as an asset, from the descriptor the screen opened, and hands
 * them to the listener (null when the asset can't be read).
 */
final class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoListener3 listener;

	AssetTrackInfoTask(TrackInfoListener3 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... params) {
		AssetFileDescriptor afd = params[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The offset and length matter because an asset descriptor can point into a larger
			// file, so only that span is read.
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return FileTrackInfoTask.readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			FileTrackInfoTask.release(retriever);
			try {
				afd.close();
			} catch (java.io.IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		listener.onTrackInfo(result);
	}
}
