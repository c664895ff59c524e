/*
 * Takes the stream metadata looked up for an item and fills the Audio71448 track info fields, then
 * removes dialog 3 and shows dialog 2. With usable metadata, the title gains the current song and
 * the shoutcast field gets a status block. Otherwise only the item's title is used and the block
 * is empty.
 */
package com.lorsalin.freeonline12;

/**
 * <p>Callback that updates the UI when stream metadata has been looked up.</p>
 */
final class AudioStreamInfoCallback implements StreamInfoListener3 {

    final Audio71448 audioActivity;
    final AudioItem item;

    AudioStreamInfoCallback(Audio71448 audioActivity, AudioItem itemInfo) {
        this.audioActivity = audioActivity;
        this.item = itemInfo;
    }

    @Override
    public final void onStreamInfo(final StreamMetadata streamInfo) {
        audioActivity.removeDialog(3);
        audioActivity.pendingTrackInfoItem = null;

        // A null result and the shared empty instance both count as no metadata; the comparison is
        // by reference, not by content.
        if (streamInfo != null && streamInfo != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: an item titled "Radio X" playing "Song A" gives "Radio X", two line
                // separators, then "Song A". An empty song title leaves just "Radio X".
                audioActivity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                audioActivity.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status reads as online. The block has five lines, joined by the platform
            // line separator: status, current and unique listeners, peak listeners, maximum
            // listeners, and bitrate.
            audioActivity.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? audioActivity.getString(R.string.metadata_status_online) :
                    audioActivity.getString(R.string.metadata_status_offline)) + lineSeparator +
                    audioActivity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) +
                    lineSeparator + audioActivity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) +
                    lineSeparator + audioActivity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) +
                    lineSeparator + audioActivity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());

        } else {
            audioActivity.trackInfoTitle = item.getTitle();
            audioActivity.trackInfoShoutcast = "";
        }
        // Artist, album and year are blank in both branches; the description always comes from the
        // item.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoDescription = item.getDescription();

        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        // The task is cleared only after every field is set, just before the dialog opens.
        audioActivity.trackInfoTask = null;
        audioActivity.showDialog(2);
    }
}
