/*
 * Handles the result of a stream-info probe for one AudioItem. It removes dialog 3 and clears
 * probeTask, then fills the activity's track-info fields from the metadata. When no metadata
 * arrived, it falls back to the item's title and an empty status text. It finishes by opening
 * dialog 2.
 */
package com.lorsalin.freeonline12;

final class MetadataUpdateListener implements
        StreamInfoListener3 {
    final Audio71374 audioActivity;
    final AudioItem item;
    MetadataUpdateListener(Audio71374 activity, AudioItem audioItem) {
        audioActivity = activity;
        item = audioItem;
    }
    @Override public final void onStreamInfo(StreamMetadata infoMetadata) {
        audioActivity.removeDialog(3);
        audioActivity.probeTask = null;
        // A null result and the shared empty instance (compared by reference) are both treated as
        // no metadata.
        if (null == infoMetadata || infoMetadata == StreamMetadata.empty()) {
            audioActivity.trackInfoTitle = item.getTitle();
            audioActivity.trackInfoShoutcast = "";
        } else {
            // Text parts are joined with the platform line separator.
            String endl = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line. Example: "Radio
            // X" and "Song Y" give "Radio X", an empty line, then "Song Y".
            if (infoMetadata.getSongTitle().length() > 0) {
                audioActivity.trackInfoTitle = item.getTitle() +
						endl +
						endl +
                        infoMetadata.getSongTitle();
            } else {
                audioActivity.trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online when the status is non-zero and offline otherwise, then
            // current and unique listeners, peak listeners, maximum listeners and bitrate, each
            // formatted from string resources.
            audioActivity.trackInfoShoutcast = (infoMetadata.getStatus() != 0 ?
                    audioActivity.getString(R.string.metadata_status_online) :
                    audioActivity.getString(R.string.metadata_status_offline)) + endl +
                    audioActivity.getString(
                            R.string.metadata_current_listeners, infoMetadata.getCurrentListeners(),
                            infoMetadata.getUniqueListeners()) + endl +
                    audioActivity.getString(
                            R.string.metadata_peak_listeners, infoMetadata.getPeakListeners()) + endl +
                    audioActivity.getString(
                            R.string.metadata_max_listeners, infoMetadata.getMaxListeners()) + endl +
                    audioActivity.getString(
                            R.string.metadata_bitrate, infoMetadata.getBitrate());
        }
        // Stream info never supplies album, artist or year, so these are always cleared.
        audioActivity.trackInfoAlbum = ""; audioActivity.trackInfoArtist = ""; audioActivity.trackInfoYear = "";
        audioActivity.trackInfoDescription = item.getDescription();
        // Scroll position and flags are set before showDialog(2), so they are in place when the
        // dialog is created or prepared.
        audioActivity.trackInfoScrollY = 0; audioActivity.showingTrackInfo = true;
        audioActivity.trackInfoItem = null; audioActivity.showDialog(2);
    }
}
