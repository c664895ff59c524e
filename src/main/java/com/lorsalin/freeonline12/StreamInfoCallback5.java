/*
 * Track-info callback for Audio71391. It removes one dialog and clears the pending load task. It
 * then fills the screen's track-info fields from the item and the info, resets the scroll and
 * shows the track-info dialog.
 */
package com.lorsalin.freeonline12;

/**
 * {@link TrackInfoListener} that shows the track information dialog.
 * @see Audio71391
 */
final class StreamInfoCallback5 implements TrackInfoListener3 {
    StreamInfoCallback5(Audio71391 audio, AudioItem item) {
    	super();
    	this.audio = audio;
    	this.item = item;
    }
    
	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		
		audio.pendingLoadTask = null;
		audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year blank. Title and description always come from
        // the item, and the stream text is always blank.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
	}
    
    final Audio71391 audio;
    final AudioItem item;
}
