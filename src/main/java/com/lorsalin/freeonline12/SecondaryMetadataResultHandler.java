package com.lorsalin.freeonline12;

/**
 * Fills the track info fields from stream metadata, then opens dialog 2.
 */
final class SecondaryMetadataResultHandler implements StreamInfoListener3 {
    SecondaryMetadataResultHandler(Audio71422 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamMetadata meta) {
        audio.removeDialog(3);
        final Audio71422 audio = this.audio;
        audio.trackInfoTask = null;
        
        // Null metadata and the shared empty instance are treated alike; only the item title is
        // used.
        if (meta == null || meta == StreamMetadata.empty()) {
            // Fill the info fields with what we can from the playlist item
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
        }
        else {
            // Fill in info fields with what we can get from the meta data
            String crlf = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line, using the platform line
            // separator.
            if (meta.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + crlf + crlf + meta.getSongTitle();
            }
            else {
                audio.trackInfoTitle = item.getTitle();
            }
            
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            
            // Fill the stream status field
            String s =
                meta.getStatus() != 0 ?
                    audio.getString(R.string.metadata_status_online) :
                    audio.getString(R.string.metadata_status_offline);
            s += crlf;
            // Every status line is a formatted resource; this one needs two values, the current and
            // the unique listeners, e.g. 12 (9 unique).
            s += audio.getString(
                R.string.metadata_current_listeners,
                new Object[] {
                    new Integer(meta.getCurrentListeners()), new Integer(meta.getUniqueListeners())
                }
            );
            s += crlf;
            s += audio.getString(
                R.string.metadata_peak_listeners,
                new Object[] { new Integer(meta.getPeakListeners()) }
            );
            s += crlf;
            s += audio.getString(
                R.string.metadata_max_listeners,
                new Object[] { new Integer(meta.getMaxListeners()) }
            );
            s += crlf;
            s += audio.getString(
                R.string.metadata_bitrate,
                new Object[] { new Integer(meta.getBitrate()) }
            );
            
            audio.trackInfoShoutcast = s;
        }
        
        // The description is set whichever branch ran, so the dialog always shows it.
        audio.trackInfoDescription = item.getDescription();
        
        Audio71422 audio2 = this.audio;
        audio2.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        
        Audio71422 audio3 = this.audio;
        audio3.trackInfoItem = null;
        // All info fields are filled before dialog 2 opens, so stale values never appear.
        this.audio.showDialog(2);
    }

    private final AudioItem item;
    private final Audio71422 audio;
}
