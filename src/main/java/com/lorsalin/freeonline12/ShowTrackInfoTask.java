package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the title and description, without any lookup; every other field is
 * cleared, so nothing from an earlier track remains.
 */
final class ShowTrackInfoTask implements Runnable {
    ShowTrackInfoTask(Audio71421 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
    public final void run() {
        audio.removeDialog(3);
        final Audio71421 audio = this.audio;
        audio.trackInfoTask = null;
        final Audio71421 audio2 = this.audio;
        audio2.pendingItem = null;

        // Only the item's own title is available here
        String trackTitle = item.getTitle();
        String trackArtist = "";
        String trackAlbum = "";
        String trackYear = "";
        
        this.audio.trackInfoTitle = trackTitle;
        this.audio.trackInfoArtist = trackArtist;
        this.audio.trackInfoAlbum = trackAlbum;
        this.audio.trackInfoYear = trackYear;
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = item.getDescription();
        
        Audio71421 audio3 = this.audio;
        audio3.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;

        this.audio.showDialog(2);
    }
    
    private final AudioItem item;
    private final Audio71421 audio;
}
