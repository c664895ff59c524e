/*
 * Turns stream metadata for one item into the Audio71385 track-info fields and shows the dialog.
 * The remote-loading dialog is removed and itemLoadTask is cleared first. Then it sets the title,
 * builds a five-line server summary, blanks artist, album and year, and puts the item's
 * description in trackInfoUrl. The scroll is reset to the top before showDialog.
 */
package com.lorsalin.freeonline12;

final class StreamInfoCallback4 implements StreamInfoListener3 {
    final AudioItem item;
    final Audio71385 audio;

    StreamInfoCallback4(Audio71385 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // com.lorsalin.freeonline12.StreamInfoListener3
    public final void onStreamInfo(StreamMetadata streamMetadata) {
        this.audio.removeDialog(Audio71385.DLG_REMOTE_TRACK_INFO);
        this.audio.itemLoadTask = null;
        // Null and the empty() instance, compared by identity, both mean no metadata: only
        // the item title is shown and the server block is empty.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // Lines come from string resources: online when getStatus is nonzero and offline
            // otherwise, then current with unique listeners, peak, max and bitrate.
            String serverInfo = this.audio.getString(streamMetadata.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + property + this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())) + property + this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners())) + property + this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners())) + property + this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
            if (streamMetadata.getSongTitle().length() > 0) {
                // Two separators leave an empty line between the item title and a non-empty song
                // title, e.g. "Radio X", blank, "Tune".
                this.audio.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            this.audio.trackInfoShoutcast = serverInfo;
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoUrl = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // trackInfoItem is cleared before the dialog is shown, just as in the cancel path.
        this.audio.trackInfoItem = null;
        this.audio.showDialog(Audio71385.DLG_TRACK_INFO);
    }
}
