/*
 * Receives stream metadata for an item and builds the dialog title and a multi-line status text
 * from it. It clears artist, album and year, then shows dialog 2 after removing dialog 3.
 */
package com.lorsalin.freeonline12;

final class TrackInfoMetadataCallback implements StreamInfoListener3 {
    final Audio71417 audio;
    final AudioItem item;

    TrackInfoMetadataCallback(Audio71417 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onStreamInfo(final StreamMetadata md) {
        audio.removeDialog(3);
        audio.infoTask = null;

        // A null result and the StreamMetadata.empty() instance both fall back to the item title
        // with empty status text. The comparison is by reference, so any other object takes the
        // first branch.
        if(md != null && md != StreamMetadata.empty()) {
            final String nl = System.getProperty("line.separator");
            // The song title is appended after a blank line only when it is non-empty.
            if(md.getSongTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + nl + nl +
                    md.getSongTitle();
            else
                audio.trackInfoTitle = item.getTitle();

            // Shows online when getStatus() is nonzero, otherwise offline. Current and unique
            // listeners, peak, max and bitrate follow, one per line, each formatted through a
            // string resource.
            audio.trackInfoShoutcast = ((md.getStatus() != 0) ? 
                audio.getString(R.string.metadata_status_online) :
                audio.getString(R.string.metadata_status_offline)) + nl +
                audio.getString(R.string.metadata_current_listeners,
                    md.getCurrentListeners(), md.getUniqueListeners()) + nl +
                audio.getString(R.string.metadata_peak_listeners, md.getPeakListeners()) + nl +
                audio.getString(R.string.metadata_max_listeners, md.getMaxListeners()) + nl +
                audio.getString(R.string.metadata_bitrate, md.getBitrate());
        }
        else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        // The flag is set and the pending item cleared before dialog 2 is shown.
        audio.showingTrackInfo = true;

        audio.trackInfoItem = null;
        audio.showDialog(2);
    }
}
