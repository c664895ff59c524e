/*
 * Handles the result of a stream metadata lookup for Audio71438. It turns the metadata into a
 * title and a status block and stores them, with the item's description, in the owner's track-info
 * fields. It then swaps the loading dialog for the track-info dialog, and writes every field first
 * because the owner's dialog code reads them.
 */
package com.lorsalin.freeonline12;

/**
 * Fills the owner's track-info fields from stream metadata, then closes dialog 3 and shows dialog
 * 2.
 */
final class StreamMetadataListener71438
implements StreamInfoListener3 {
    /**
     * Source of the title and the description, whatever the metadata holds.
     */
    final AudioItem item;
    final Audio71438 owner;

    StreamMetadataListener71438(Audio71438 a, AudioItem ai) {
        this.owner = a;
        this.item = ai;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        // The loading dialog is removed first, so it is gone before either the result or the
        // fallback is shown.
        this.owner.removeDialog(Audio71438.LOADING_TRACK_INFO_DIALOG);
        // Clears the pending item now that its lookup has answered.
        this.owner.trackInfoItem = null;
        // Null metadata, or the very instance StreamMetadata.empty() returns, falls back to the
        // item title with no status text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            // An empty song title keeps the plain item title.
            if (metadata.getSongTitle().length() > 0) {
                // A non-empty song title goes under the item title after a blank line. With a "\n"
                // separator this gives "Station\n\nSong".
                this.owner.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                this.owner.trackInfoTitle = this.item.getTitle();
            }
            // Builds five lines: online or offline (any nonzero status counts as online), current
            // and unique listeners, peak listeners, max listeners, bitrate.
            this.owner.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.owner.getString(R.string.metadata_status_online)
                    : this.owner.getString(R.string.metadata_status_offline)).append(nl)
                    .append(this.owner.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(nl)
                    .append(this.owner.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(nl)
                    .append(this.owner.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(nl)
                    .append(this.owner.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.owner.trackInfoTitle = this.item.getTitle();
            this.owner.trackInfoShoutcast = "";
        }
        // Metadata has no artist, album or year, so values from an earlier item are cleared.
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        // The description always comes from the item.
        this.owner.trackInfoDescription = this.item.getDescription();
        // Scroll goes back to the top for the new text.
        this.owner.trackInfoScrollY = 0;
        // DismissCancelListener and DismissClickListener reset this to false.
        this.owner.showingTrackInfo = true;
        // The task reference is dropped just before the dialog opens, after all the fields above
        // are set.
        this.owner.trackInfoTask = null;
        this.owner.showDialog(Audio71438.TRACK_INFO_DIALOG);
    }
}
