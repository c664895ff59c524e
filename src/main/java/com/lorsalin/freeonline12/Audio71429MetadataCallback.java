/*
 * Handles the stream metadata returned for one item. It closes dialog 3 and builds the title and a
 * block of station details from the metadata. It then blanks the tag fields, copies the
 * description and opens dialog 2. If no metadata arrives, only the item's own title and
 * description are shown.
 */
package com.lorsalin.freeonline12;

final class Audio71429MetadataCallback implements StreamInfoListener3 {
    final Audio71429 audio;
    final AudioItem item;

    Audio71429MetadataCallback(Audio71429 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onStreamInfo(StreamMetadata metadata) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;

        // This tests identity, not equality, against StreamMetadata.empty(). Only that exact
        // instance counts as empty; an equal but separate object takes the first branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The platform line separator is used, so the breaks match the device's newline.
            String line_sep = System.getProperty("line.separator");
            // The song title is appended after a blank line. For example, an item titled "Radio"
            // with song "Tune" becomes "Radio", an empty line, then "Tune". An empty song title
            // leaves just the item title.
            if (metadata.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + line_sep + line_sep + metadata.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }

            // Any nonzero status shows the online string, and 0 shows the offline string.
            String status_text = (metadata.getStatus() != 0) ?
                    this.audio.getString(R.string.metadata_status_online) :
                    this.audio.getString(R.string.metadata_status_offline);

            // The counts are passed as format arguments to localized strings, so their wording and
            // layout come from resources.
            int listeners = metadata.getCurrentListeners();
            int unique_listeners = metadata.getUniqueListeners();
            int peak_listeners = metadata.getPeakListeners();
            int max_listeners = metadata.getMaxListeners();

            // Five lines: status, current and unique listeners, peak, max, then bitrate.
            this.audio.trackInfoShoutcast = status_text + line_sep +
                    this.audio.getString(R.string.metadata_current_listeners, listeners, unique_listeners) + line_sep +
                    this.audio.getString(R.string.metadata_peak_listeners, peak_listeners) + line_sep +
                    this.audio.getString(R.string.metadata_max_listeners, max_listeners) + line_sep +
                    this.audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            // A null or empty result shows the item title alone with no station block.
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blank here, because this path has no track tags.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The pending item is cleared and trackInfoTask was set to null above, so the cancel
        // listener no longer acts on this request.
        this.audio.pendingTrackItem = null;
        this.audio.showDialog(2);
    }
}
