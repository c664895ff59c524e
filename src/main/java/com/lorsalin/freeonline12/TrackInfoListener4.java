/*
 * Turns fetched track info for an item into the track-info dialog. It removes dialog 3, clears the
 * task, and fills the title from the item and artist, album and year from the info. It empties the
 * status text, copies the description, resets the scroll position and pending item, and shows
 * dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackInfoListener4 implements TrackInfoListener3 {
	final Audio71427 activity;
	final AudioItem item;

	TrackInfoListener4(Audio71427 audio, AudioItem audioItem) {
		this.activity = audio;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		this.activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with only title and description filled.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		this.activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		this.activity.pendingTrackInfoItem = null;
		activity.showDialog(2);
	}
}
