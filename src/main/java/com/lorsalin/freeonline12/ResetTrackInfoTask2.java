/*
 * Opens the track-info dialog without any fetched details. It removes dialog 3, clears the task
 * and pending item, and takes the title and description from the item. It blanks the other fields,
 * resets the scroll position and shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class ResetTrackInfoTask2 implements Runnable {
	final Audio71427 activity;
	final AudioItem item;

	ResetTrackInfoTask2(Audio71427 audio, AudioItem audioItem) {
		this.activity = audio;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		this.activity.trackInfoTask = null;
		this.activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		this.activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
