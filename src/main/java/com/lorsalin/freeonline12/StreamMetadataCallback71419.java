/*
 * Receives stream metadata for one item and copies it into the track info fields of the activity
 * before opening dialog 2. The wait dialog is removed and the info task reference cleared first. A
 * null result, or the empty instance, falls back to the item title and an empty status block. The
 * remaining metadata fields are blanked, and the description comes from the item.
 */
package com.lorsalin.freeonline12;

/** Displays stream metadata in the track info dialog. */
final class StreamMetadataCallback71419 implements StreamInfoListener3 {
    final Audio71419 audio;
    final AudioItem item;

    StreamMetadataCallback71419(Audio71419 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamMetadata metadata) {
        // Hide the wait dialog box.
        audio.removeDialog(3);

        audio.infoTask = null;

        if (metadata != null
            && metadata != StreamMetadata.empty()) {
            // The platform line separator joins the title parts and the status lines.
            String nl = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle =
                    (item.getTitle() + nl + nl + metadata.getSongTitle());
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Builds a five-line block: online or offline, current and unique listeners, peak,
            // maximum and bitrate. For example, status 0 gives the offline line first.
            audio.trackInfoShoutcast =
                (metadata.getStatus() != 0
                ? audio.getString(R.string.metadata_status_online)
                : audio.getString(R.string.metadata_status_offline)) + nl +
                audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + nl +
                audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl +
                audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl +
                audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist  = "";
        audio.trackInfoAlbum   = "";
        audio.trackInfoYear    = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        // Show the track info dialog box completely scrolled up.
        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
