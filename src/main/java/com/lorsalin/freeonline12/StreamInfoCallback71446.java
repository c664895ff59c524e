/*
 * Turns the result of a stream-info lookup into the text of Audio71446's track-info dialog. The
 * loading dialog is removed and trackInfoItem is cleared first. The title and status block are
 * then built from the metadata, or fall back to the item title and an empty block. The other
 * fields follow, currentTrackInfoTask is cleared last, and the info dialog opens.
 */
package com.lorsalin.freeonline12;

/**
 * Fills the track-info fields from stream metadata, then swaps dialog 3 for dialog 2.
 */
final class StreamInfoCallback71446 implements StreamInfoListener3 {

    final Audio71446 activity;
    /**
     * The item looked up. Its title heads the dialog, and its description fills the description
     * field on both paths.
     */
    final AudioItem item;

    StreamInfoCallback71446(Audio71446 audio71446, AudioItem audioitem)
    {
        activity = audio71446;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streammetadata)
    {
        // Removed before any field is written, on both paths.
        activity.removeDialog(Audio71446.LOADING_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        // The shared empty metadata instance counts as no metadata: only the title is shown and
        // the status block is empty.
        if (streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            // One separator serves both the title and the status block.
            String s = System.getProperty("line.separator");
            // The song title goes two line breaks below the item title, as "Item", blank line,
            // "Song".
            if (streammetadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Any non-zero status counts as online. The status line is followed by current and
            // unique listeners, peak, max and bitrate, one per line.
            activity.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(s).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else
        {
            activity.trackInfoTitle = item.getTitle();
            // The fallback leaves the block empty, so no status from an earlier stream stays
            // visible.
            activity.trackInfoShoutcast = "";
        }
        // Stream metadata has no album, artist or year, so these are blanked.
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        // Here the description comes from the item, not from its URL.
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Cleared only after every field is set, just before the dialog opens.
        activity.currentTrackInfoTask = null;
        activity.showDialog(Audio71446.TRACK_INFO_DIALOG);
    }
}
