/*
 * Receives the stream metadata for one item and turns it into the activity's track-info fields. It
 * then removes dialog 3, drops the loader task and shows dialog 2. When metadata is present, a
 * non-empty song title is appended to the item title, and a five-line text is built from resources
 * giving status, listeners, peak, maximum and bitrate. Without metadata only the item title is
 * used and the stream text is empty. In both cases artist, album and year are emptied, the
 * description comes from the item and the scroll position is reset to zero.
 */
package com.lorsalin.freeonline12;

final class MetadataCallback4 implements StreamInfoListener3 {
    final Audio71426 activity;
    final AudioItem item;

    MetadataCallback4(Audio71426 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        this.activity.removeDialog(3);
        this.activity.trackInfoLoaderTask = null;
        // Both null and the shared StreamMetadata.empty() instance count as no data.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The two separators leave a blank line, so the song title appears two lines below
                // the item title.
                this.activity.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                this.activity.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status is shown as online and zero as offline. Each part ends in a line
            // separator except the bitrate line.
            this.activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online)
                    : this.activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(this.activity.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(this.activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(this.activity.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(this.activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.activity.trackInfoTitle = this.item.getTitle();
            this.activity.trackInfoShoutcast = "";
        }

        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(2);
    }
}
