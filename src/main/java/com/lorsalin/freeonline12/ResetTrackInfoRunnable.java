/*
 * Fills the activity's track-info fields from the item alone, with artist, album, year and stream
 * text blank, then shows dialog 2.
 */
package com.lorsalin.freeonline12;

	// Shows the track info dialog with the item's basic details only
	final class ResetTrackInfoRunnable implements Runnable {

		final Audio71424 activity;
		final AudioItem item;

		ResetTrackInfoRunnable(final Audio71424 anActivity,
				final AudioItem anItem) {
			activity = anActivity;
			item = anItem;
		}

		public final void run() {
			// Dialog 3 is removed and the loader and pending item dropped first, so no lookup
			// remains recorded as running.
			activity.removeDialog(3);
			activity.trackInfoLoaderTask = null;
			activity.pendingTrackInfoItem = null;
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoArtist = ""; //$NON-NLS-1$
			activity.trackInfoAlbum = ""; //$NON-NLS-1$
			activity.trackInfoYear = ""; //$NON-NLS-1$
			activity.trackInfoShoutcast = ""; //$NON-NLS-1$
			activity.trackInfoDescription = item.getDescription();
			// Resets the saved scroll offset, which the scroll runnable later applies.
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.showDialog(2);
		}
	}
