/*
 * Handles stream metadata for one item on behalf of Audio71391. It fills the screen's track-info
 * text fields from the metadata and the item, clears the pending load task, and opens a dialog.
 * Every field is written before showDialog is called. StreamDialogCancelTaskListener sees the
 * cleared pendingLoadTask and finds nothing to cancel.
 */
package com.lorsalin.freeonline12;

/**
 * {@link StreamInfoListener} that shows the stream information dialog.
 * @see Audio71391
 */
final class MetadataCallback2 implements StreamInfoListener3 {
    MetadataCallback2(Audio71391 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        // Runs before any metadata check, so this dialog is removed even when no metadata arrived.
        audio.removeDialog(3);

        audio.pendingLoadTask = null;
        // The comparison is by reference, so only the exact instance returned by
        // StreamMetadata.empty() counts as empty, along with null.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String EOL = System.getProperty(
                "line.separator");
            // A non-empty song title is appended after a blank line. For example, item title
            // "Station" and song "Tune" give "Station", EOL, EOL, "Tune".
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = new StringBuilder()
                    .append(item.getTitle()).append(EOL)
                    .append(EOL).append(metadata.getSongTitle())
                    .toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }

            // Builds five lines joined by EOL with no trailing separator: status (online when
            // getStatus is nonzero), current and unique listeners, peak listeners, max listeners
            // and bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? audio.getString(
                                R.string.metadata_status_online)
                            : audio.getString(
                                R.string.metadata_status_offline))
                    .append(EOL)
                    .append(audio.getString(
                            R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()))
                    .append(EOL)
                    .append(audio.getString(
                            R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(EOL)
                    .append(audio.getString(
                            R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(EOL)
                    .append(audio.getString(
                            R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Streams never supply artist, album or year here, so these are always blank.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        
        // StreamScrollToPositionRunnable scrolls to trackInfoScrollY, so the zero makes the new
        // dialog open at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio71391 audio;
    final AudioItem item;
}
