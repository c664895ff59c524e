/*
 * Completes a stream track-info request. It drops the loading dialog and pending task, fills every
 * trackInfo field on the activity, and then requests dialog 2, so the fields are set before the
 * dialog is asked for.
 */
package com.lorsalin.freeonline12;

/**
 * Builds the track-info text for a stream from its metadata, then swaps dialog 3 for dialog 2.
 */
final class StreamMetadataCallback5 implements StreamInfoListener3 {
    final Audio71423 audio;
    final AudioItem item;

    StreamMetadataCallback5(Audio71423 activity, AudioItem item2) {
        this.audio = activity;
        this.item = item2;
    }

    @Override
    public final void onStreamInfo(StreamMetadata status) {
        // Dialog 3 and the task are cleared first, on every path.
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        // Null or StreamMetadata.empty() gives just the item title and blank stream text.
        if (status != null && status != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title goes two lines below the item title, for example "Station", a
            // blank line, then "Song". An empty song title leaves the item title alone.
            if (status.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + newline + newline + status.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            StringBuilder builder = new StringBuilder();
            // Any nonzero status counts as online, and only 0 gives offline.
            String string = status.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline);
            // Builds five lines: status, current and unique listeners, peak, maximum and bitrate,
            // joined by the platform line separator.
            this.audio.trackInfoShoutcast = builder.append(string)
                    .append(newline)
                    .append(this.audio.getString(R.string.metadata_current_listeners, status.getCurrentListeners(), status.getUniqueListeners()))
                    .append(newline)
                    .append(this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(status.getPeakListeners())))
                    .append(newline)
                    .append(this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(status.getMaxListeners())))
                    .append(newline)
                    .append(this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(status.getBitrate())))
                    .toString();
        } else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        // A stream has no artist, album or year, so these are always blanked.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // Scroll resets to the top for each new dialog.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // Clearing the item marks the request as finished.
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
