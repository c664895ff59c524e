/*
 * Receives stream metadata for one playlist item and fills the activity's track-info fields from
 * it, then swaps dialog 3 for dialog 2. Without metadata, only the item's title and description
 * are used. Otherwise the song title is appended to the item title, and a status block is built
 * from the online state, listener counts and bitrate. Each call resets the scroll offset and sets
 * showingTrackInfo. It also clears the task and the pending item before showing the dialog.
 */
package com.lorsalin.freeonline12;

final class MetadataResultHandler implements StreamInfoListener3 {
    MetadataResultHandler(Audio71421 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
    @Override
    public final void onStreamInfo(StreamMetadata meta) {
        // Dialog 3 is removed first, whatever the result is.
        audio.removeDialog(3);
        final Audio71421 audio = this.audio;
        // Once this is cleared, a later cancel of dialog 3 finds no task to cancel.
        audio.trackInfoTask = null;
        
        // Both null and the shared empty instance, compared by identity, count as having no
        // metadata.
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
            // Example: item title "Station X" with song "Song A" gives "Station X", a blank line,
            // then "Song A".
            if (meta.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + crlf + crlf + meta.getSongTitle();
            }
            else {
                audio.trackInfoTitle = item.getTitle();
            }
            
            // Artist, album and year are never taken from stream metadata.
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            
            // Fill the stream status field
            String s =
                meta.getStatus() != 0 ?
                    audio.getString(R.string.metadata_status_online) :
                    audio.getString(R.string.metadata_status_offline);
            // A status of 0 means offline, and any other value means online. Each following
            // statistic adds one formatted line joined by the line separator, with no separator
            // after the last.
            s += crlf;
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
            
            // The whole multi-line block is kept in the single trackInfoShoutcast field.
            audio.trackInfoShoutcast = s;
        }
        
        // The description is filled in both branches, so the dialog always has it.
        audio.trackInfoDescription = item.getDescription();
        
        Audio71421 audio2 = this.audio;
        // The offset is reset so the new info opens at the top; SecondaryScrollToPositionTask
        // scrolls to this value.
        audio2.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        
        Audio71421 audio3 = this.audio;
        // The pending item is cleared just before dialog 2 is shown; SecondaryCancelListener also
        // clears it when the wait is cancelled.
        audio3.pendingItem = null;
        this.audio.showDialog(2);
    }

    private final AudioItem item;
    private final Audio71421 audio;
}
