package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the title and location, without any lookup; every other field is
 * cleared, so nothing from an earlier track remains.
 */
final class ShowTrackInfoTask implements Runnable {
    ShowTrackInfoTask(Audio71421 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
    public final void run() {
        audio.removeDialog(3);
        final Audio71421 audio = this.audio;
        Audio71421.access$4400(audio);
        final Audio71421 audio2 = this.audio;
        Audio71421.access$5100(audio2);

        // Only the item's own title is available here
        String trackTitle = item.getTitle();
        String trackArtist = "";
        String trackAlbum = "";
        String trackYear = "";
        
        this.audio.trackTitle = trackTitle;
        this.audio.trackArtist = trackArtist;
        this.audio.trackAlbum = trackAlbum;
        this.audio.trackYear = trackYear;
        this.audio.trackShoutcast = "";
        this.audio.trackLocation = item.getUrl();
        
        Audio71421 audio3 = this.audio;
        Audio71421.access$4800(audio3);
        this.audio.showingTrackInfo = true;

        this.audio.showDialog(2);
    }
    
    private final AudioItem item;
    private final Audio71421 audio;
}
