package com.lorsalin.freeonline12;

/**
 * Callback when stream metadata has been loaded for an item.
 * Removes the loading dialog and displays stream info.
 */
final class MetadataLoadedListener2 implements StreamInfoListener3 {
    MetadataLoadedListener2(Audio71388 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /** Show the stream info dialog after loading completes. */
    @Override
    public void onStreamInfo(StreamMetadata metadata) {
        // Dismiss the loading dialog and populate all info fields
        audio.removeDialog(Audio71388.DLG_REMOTE_TRACK_INFO);
        audio.trackLoadTask = null;
        // StreamMetadata.empty() is compared by reference; a different object with no data takes
        // the full branch.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins the title, song title and each stats line.
            String nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: title "Radio" and song "Track" give "Radio", a blank line, then
                // "Track".
                audio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A nonzero online flag selects the online string; the four following lines are
            // formatted resources with listener counts and bitrate.
            audio.trackInfoShoutcast = (
                    metadata.getStatus() != 0 ?
                    audio.getString(R.string.metadata_status_online) :
                    audio.getString(R.string.metadata_status_offline)) +
                    nl + audio.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()) +
                    nl + audio.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()) +
                    nl + audio.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()) +
                    nl + audio.getString(R.string.metadata_bitrate,
                            metadata.getBitrate());
        }
        // Artist, album and year are always blank for stream info.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDetails = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio71388.DLG_TRACK_INFO);
    }

    /** The enclosing activity instance. */
    private final Audio71388 audio;

    /** Target item for which info is displayed. */
    private final AudioItem item;
}
