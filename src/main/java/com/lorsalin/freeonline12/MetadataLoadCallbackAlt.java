/*
 * Receives stream metadata for one AudioItem, fills the track info fields of Audio71376 and opens
 * dialog 2. It first removes dialog 3 and clears trackInfoTask. With metadata, it builds a title
 * that adds the song title, plus multi-line text with status, listener counts and bitrate. Without
 * metadata, it keeps the item title and empty text.
 */
package com.lorsalin.freeonline12;

final class MetadataLoadCallbackAlt implements StreamInfoListener3 {
    final Audio71376 activity;
    final AudioItem item;

    MetadataLoadCallbackAlt(Audio71376 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streamMetadata) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // Null or the StreamMetadata.empty() instance both mean no metadata. The comparison is by
        // reference, so any other object takes the else branch.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // The platform line separator, "\n" on Android, separates every part below.
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title Radio and song title Tune yield Radio, a blank line, then Tune.
            // With an empty song title, just Radio.
            if (streamMetadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            StringBuilder sb = new StringBuilder();
            // Nonzero status shows as online and zero as offline.
            sb.append(streamMetadata.getStatus() != 0
                ? activity.getString(R.string.metadata_status_online)
                : activity.getString(R.string.metadata_status_offline));
            sb.append(lineSeparator);
            // One format string receives the current and unique listener counts, in that order.
            sb.append(activity.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(streamMetadata.getCurrentListeners()),
                    Integer.valueOf(streamMetadata.getUniqueListeners())
            ));
            sb.append(lineSeparator);
            sb.append(activity.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(streamMetadata.getPeakListeners())
            ));
            sb.append(lineSeparator);
            sb.append(activity.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(streamMetadata.getMaxListeners())
            ));
            sb.append(lineSeparator);
            sb.append(activity.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(streamMetadata.getBitrate())
            ));
            activity.trackInfoShoutcast = sb.toString();
        }
        // Artist, album and year are emptied so a previous track's values don't remain.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDetails = item.getDescription();
        // Resetting the offset to zero starts the dialog text at the top.
        activity.trackInfoScrollY = 0;
        activity.trackInfoDialogShown = true;
        // The pending item is cleared now that its metadata has arrived.
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
