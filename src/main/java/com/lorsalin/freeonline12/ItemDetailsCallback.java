/*
 * Callback for fetched track details of one item. It removes dialog 3, clears the pending task,
 * fills the activity's track info fields from the item and the info, resets the scroll offset and
 * then shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class ItemDetailsCallback implements TrackInfoListener3 {
	final AudioItem item;
	final Audio71381 activity;

	ItemDetailsCallback(Audio71381 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;

		// Populate static track info
		activity.trackInfoTitle = item.getTitle();
		// A null info gives empty strings for artist, album and year, never null.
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

		// ScrollToPositionRunnable5 scrolls to this offset, so 0 opens the dialog at the top.
		activity.trackInfoScrollY = 0;

		// Now show created/prepared dialog
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
