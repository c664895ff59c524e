/*
 * Handles the end of a stream metadata lookup for one item on the Audio71431 screen: it closes the
 * loading dialog, fills the screen's shared track info fields from the item and the metadata, and
 * then opens the track info dialog, which shows those fields. Nothing is added when there is no
 * metadata.
 */
package com.lorsalin.freeonline12;

final class StreamInfoListener71431 implements StreamInfoListener3 {
    final Audio71431 activity;
    final AudioItem item;

    StreamInfoListener71431(Audio71431 a, AudioItem i) {
        activity = a;
        item = i;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        activity.removeDialog(Audio71431.LOADING_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        // A null result, or the very object that empty() returns (compared by reference), gets
        // only the item's title and a blank stream status.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // With a song title, the title gets a blank line and then the song, so "Radio" and
            // "Song" become "Radio", an empty line and "Song".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status counts as online; the five status lines are joined with the
            // platform line separator.
            activity.trackInfoShoutcast = (metadata.getStatus() != 0 ?
                    activity.getString(R.string.metadata_status_online) :
                    activity.getString(R.string.metadata_status_offline)) + newline +
                    activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
                    newline + activity.getString(
                    R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()) + newline +
                    activity.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()) +
                    newline + activity.getString(R.string.metadata_bitrate,
                    metadata.getBitrate());
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoUrl = item.getDescription();
        // Fields are set before showDialog, which reads them.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Releases the finished lookup, so the screen no longer holds it to cancel.
        activity.trackInfoTask = null;
        activity.showDialog(Audio71431.TRACK_INFO_DIALOG);
    }
}
