/*
 * Receives stream metadata for an item and turns it into the activity's track-info text, then
 * shows dialog 2. It first removes dialog 3 and drops the loader task; with metadata it builds a
 * title and a multi-line status block, otherwise it uses only the item's title and an empty
 * status.
 */
package com.lorsalin.freeonline12;

	final class StreamInfoCallbackAlt2 implements StreamInfoListener3 {
		// Access mother class
		final Audio71425 activity;
		final AudioItem item;

		StreamInfoCallbackAlt2(final Audio71425 anActivity,
				final AudioItem anItem) {
			activity = anActivity;
			item = anItem;
		}

		public final void onStreamInfo(final StreamMetadata aMeta) {
			activity.removeDialog(3);
			activity.trackInfoLoaderTask = null;
			// empty() is compared by reference, so only that exact instance counts as "no
			// metadata".
			if ((aMeta != null) && (aMeta != StreamMetadata.empty())) {
				String newLine = System.getProperty("line.separator"); //$NON-NLS-1$
				// getSongTitle must not be null. A non-empty stream title goes after a blank
				// line, e.g. "Title", "", "Song".
				if (aMeta.getSongTitle().length() > 0) {
					activity.trackInfoTitle = item.getTitle() + newLine
							+ newLine + aMeta.getSongTitle();
				} else {
					activity.trackInfoTitle = item.getTitle();
				}
				// Five lines joined by the separator with none trailing: online or offline by
				// whether getStatus is non-zero, current with unique listeners, peak, max, and
				// bitrate.
				activity.trackInfoShoutcast =

				(aMeta.getStatus() != 0 ? activity
						.getString(R.string.metadata_status_online) : activity
						.getString(R.string.metadata_status_offline))
						+ newLine

						+ activity.getString(
								R.string.metadata_current_listeners, aMeta
										.getCurrentListeners(),
								aMeta.getUniqueListeners()) + newLine

						+ activity.getString(
								R.string.metadata_peak_listeners, aMeta
										.getPeakListeners())
						+ newLine

						+ activity.getString(
								R.string.metadata_max_listeners, aMeta
										.getMaxListeners())
						+ newLine

						+ activity.getString(R.string.metadata_bitrate,
								aMeta.getBitrate());
			} else {
				activity.trackInfoTitle = item.getTitle();
				activity.trackInfoShoutcast = ""; //$NON-NLS-1$
			}
			// Blanked on both branches, so values left from an earlier item never remain visible.
			activity.trackInfoArtist = ""; //$NON-NLS-1$
			activity.trackInfoAlbum = ""; //$NON-NLS-1$
			activity.trackInfoYear = ""; //$NON-NLS-1$
			activity.trackInfoDescription = item.getDescription();
			// The dialog opens scrolled to the top.
			activity.trackInfoScrollY = 0;
			activity.showingTrackInfo = true;
			// The pending item is cleared only after every field is set, just before the dialog is
			// shown.
			activity.pendingTrackInfoItem = null;
			activity.showDialog(2);
		}
	}
