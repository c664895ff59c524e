/*
 * Takes loaded track info for an item and fills the activity's track-info fields, then shows
 * dialog 2, after removing dialog 3 and dropping the loader.
 */
package com.lorsalin.freeonline12;

	final class TrackInfoCallback18 implements TrackInfoListener3 {
		final Audio71424 activity;
		final AudioItem item;

		TrackInfoCallback18(final Audio71424 anActivity,
				final AudioItem anItem) {
			activity = anActivity;
			item = anItem;
		}

		public final void onTrackInfo(final TrackInfo aTrackInfo) {
			activity.removeDialog(3);
			activity.trackInfoLoaderTask = null;
			activity.trackInfoTitle = item.getTitle();
			// A null result still shows the dialog, with artist, album and year blank.
			if (aTrackInfo != null) {
				activity.trackInfoArtist = aTrackInfo.getArtist();
				activity.trackInfoAlbum = aTrackInfo.getAlbum();
				activity.trackInfoYear = aTrackInfo.getYear();
			} else {
				activity.trackInfoArtist = ""; //$NON-NLS-1$
				activity.trackInfoAlbum = ""; //$NON-NLS-1$
				activity.trackInfoYear = ""; //$NON-NLS-1$
			}
			// The stream text is cleared so output from an earlier stream lookup does not carry
			// over.
			activity.trackInfoShoutcast = ""; //$NON-NLS-1$
			activity.trackInfoDescription = item.getDescription();
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			activity.pendingTrackInfoItem = null;
			activity.showDialog(2);
		}
	}
