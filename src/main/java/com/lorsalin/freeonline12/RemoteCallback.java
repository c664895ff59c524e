/*
 * Listener that turns stream metadata into Audio71440's track-info fields and swaps dialog 3 for
 * dialog 2. A RemoteTrackInfoTask delivers its result through onStreamInfo. The title and the
 * status text get defaults first, and real metadata then overwrites them.
 */
package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with a live stream's metadata: the song below the item's title, then status,
 * listeners and bitrate. Empty metadata leaves the title alone.
 */
final class RemoteCallback implements StreamInfoListener3
{
    final Audio71440 audio;
    final AudioItem item;
    RemoteCallback(Audio71440 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }
    @Override
    public final void onStreamInfo(StreamMetadata metadata)
    {
        this.audio.removeDialog(3);
        // pendingItem here and trackInfoTask below are cleared on every path, including empty
        // metadata.
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoShoutcast = "";
        // The comparison with empty() is by reference, so only null or that exact instance skips
        // the details.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // With "\n" as the separator, title "Radio" and song "Hit" become "Radio\n\nHit".
                // An empty song title leaves "Radio".
                this.audio.trackInfoTitle += separator + separator + metadata.getSongTitle();
            }
            // Any nonzero status picks the online string. The five lines are joined with no
            // trailing separator.
            this.audio.trackInfoShoutcast = this.audio.getString((metadata.getStatus() != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
                + separator + this.audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                + separator + this.audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                + separator + this.audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                + separator + this.audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
