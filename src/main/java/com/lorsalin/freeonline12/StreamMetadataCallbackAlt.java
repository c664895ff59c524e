package com.lorsalin.freeonline12;

final class StreamMetadataCallbackAlt implements StreamInfoListener3 {

    final AudioItem item;
    final Audio71390 activity;

    StreamMetadataCallbackAlt(Audio71390 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata meta) {
        // Removes the loading dialog, fills Audio71390's track-info fields from stream metadata
        // and shows the info dialog. It also clears currentInfoTask and pendingTrackItem so
        // another request can start.
        activity.removeDialog(3);

        activity.currentInfoTask = null;
        // Both null and the shared empty instance, checked by reference, give the plain title and
        // an empty status text.
        if (meta != null && meta != StreamMetadata.empty()) {
            String lineSep = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                // The song title goes below the item title after two line separators, leaving one
                // blank line between them.
                activity.trackInfoTitle = item.getTitle() + lineSep + lineSep + meta.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Online when status is non-zero, offline at 0, followed by current/unique, peak and
            // max listener counts and the bitrate, one per line.
            activity.trackInfoShoutcast =
                (meta.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
                + lineSep +
                activity.getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners()))
                + lineSep +
                activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners()))
                + lineSep +
                activity.getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners()))
                + lineSep +
                activity.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()));
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are reset on every result so an earlier item's values are not
        // shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();

        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
