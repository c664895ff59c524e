package com.lorsalin.freeonline12;

/** Listener class for Shoutcast metadata that is called on UI thread to show stream info
 * in a dialog. */
final class StreamMetadataDialogListener implements StreamInfoListener3
{
    // Activity containing the audio list so we can call back and remove dialog if needed
    final Audio71443 activity;
    // Item storing audio file information
    final AudioItem item;

    /** Constructor. */
    StreamMetadataDialogListener(Audio71443 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /** Method that is called back on the UI thread with the retrieved info. */
    public final void onStreamInfo(StreamMetadata metadata)
    {
        // Remove progress dialog first
        activity.removeDialog(3);
        // Clear progress cancel listener
        activity.clearPendingTrackInfo();
        // Store metadata we retrieved into activity info display variables and display
        // the track info dialog
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            // Lines are joined with the platform line separator. For example, the title "Item"
            // with stream title "Song" gives "Item", a blank line, then "Song".
            String newLine = System.getProperty("line.separator");
            // An empty stream title leaves only the item title.
            if (metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + newLine +
                                                     newLine + metadata.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            // Any nonzero status counts as online. The status line is followed by the
            // current/limit, peak, max and bitrate lines, in that order.
            activity.trackInfoShoutcast = (metadata.getStatus() != 0 ?
                activity.getString(R.string.metadata_status_online) :
                activity.getString(R.string.metadata_status_offline)) + newLine +
                activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine +
                activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()) + newLine +
                activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners()) + newLine +
                activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            // A null result, or one identical to StreamMetadata.empty() by reference, shows only
            // the title and no stream block.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Tag fields are blanked so the dialog never shows values left from an earlier item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Any open dialog is closed and the flag is set before dialog 2 is shown.
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(Audio71443.TRACK_INFO_DIALOG);
    }
}
