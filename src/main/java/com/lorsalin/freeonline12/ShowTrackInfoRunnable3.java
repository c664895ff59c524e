package com.lorsalin.freeonline12;

/**
 * Shows track info built from the item alone, without loaded details or metadata.
 */
final class ShowTrackInfoRunnable3 implements Runnable {
	final AudioItem item;
	final Audio71381 activity;

	ShowTrackInfoRunnable3(Audio71381 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.trackInfoTask = null;

		// Populate static track info from track item
		activity.trackInfoItem = null;
		// Unlike the callbacks, the item is cleared before the fields are filled.
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;

		// Now show created/prepared dialog
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
