/*
 * Fills Audio71421's track-info fields from a track lookup result for one item and then replaces
 * dialog 3 with dialog 2. The title and description always come from the item. Artist, album and
 * year come from the result, or are blank when it is null. The stream status field is always blank
 * here.
 */
package com.lorsalin.freeonline12;

final class TrackInfoResultHandler2 implements TrackInfoListener3 {
    TrackInfoResultHandler2(Audio71421 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        // Once this is cleared, SecondaryCancelListener no longer treats a lookup as running.
        audio.trackInfoTask = null;
        
        audio.trackInfoTitle = item.getTitle();
        
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        
        Audio71421 audio2 = this.audio;
        audio2.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        
        Audio71421 audio3 = this.audio;
        // The pending item is cleared because its lookup has finished.
        audio3.pendingItem = null;
        this.audio.showDialog(2);
    }

    private final AudioItem item;
    private final Audio71421 audio;
}
