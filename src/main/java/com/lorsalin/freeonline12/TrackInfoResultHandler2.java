package com.lorsalin.freeonline12;

/**
 * Fills track info from looked-up track details and shows dialog 2; the stream status field is
 * always blank here.
 */
final class TrackInfoResultHandler2 implements TrackInfoListener3 {
    TrackInfoResultHandler2(Audio71421 audio, AudioItem item) {
        this.audio = audio; this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3);
        Audio71421.access$4400(audio);
        
        audio.trackTitle = item.getTitle();
        
        // With null details, artist, album and year become empty strings, so old values never
        // remain.
        if (info != null) {
            audio.trackArtist = info.getArtist();
            audio.trackAlbum = info.getAlbum();
            audio.trackYear = info.getYear();
        }
        else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
        }
        
        audio.trackShoutcast = "";
        audio.trackLocation = item.getUrl();
        
        Audio71421 audio2 = this.audio;
        Audio71421.access$4800(audio2);
        this.audio.showingTrackInfo = true;
        
        Audio71421 audio3 = this.audio;
        Audio71421.access$5100(audio3);
        this.audio.showDialog(2);
    }

    private final AudioItem item;
    private final Audio71421 audio;
}
