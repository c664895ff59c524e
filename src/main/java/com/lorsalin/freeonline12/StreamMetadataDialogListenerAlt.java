package com.lorsalin.freeonline12;

/** Listener class for Shoutcast metadata that is called on UI thread to show stream info
 * in a dialog. */
final class StreamMetadataDialogListenerAlt implements StreamInfoListener3
{
    // Activity containing the audio list so we can call back and remove dialog if needed
    final Audio71444 activity;
    // Item storing audio file information
    final AudioItem item;

    /** Constructor. */
    StreamMetadataDialogListenerAlt(Audio71444 activity, AudioItem item)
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
        activity.clearTrackInfoItem();
        // Store metadata we retrieved into activity info display variables and display
        // the track info dialog
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            // For example, "Item" with stream title "Song" gives "Item", a blank line, then
            // "Song".
            String newLine = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + newLine +
                                                     newLine + metadata.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            // Nonzero status means online. The lines follow in a fixed order: status,
            // current/limit, peak, max, bitrate.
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
            // Null, or the same reference as StreamMetadata.empty(), shows the title alone.
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Tag fields are blanked so no earlier item's values remain.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Any open dialog is closed and the flag set before dialog 2 is shown.
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoLoader();
        activity.showDialog(2);
    }
}
