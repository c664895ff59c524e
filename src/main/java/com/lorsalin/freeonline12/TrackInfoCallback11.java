/*
 * Track-info callback for Audio71390, matching the Audio71391 one. It clears currentInfoTask and
 * pendingTrackItem, fills the track-info fields and shows the dialog.
 */
package com.lorsalin.freeonline12;

/**
 * {@link TrackInfoListener} that shows the track information dialog.
 * @see Audio71390
 */
final class TrackInfoCallback11 implements TrackInfoListener3 {
    TrackInfoCallback11(Audio71390 audio, AudioItem item) {
    	super();
    	this.audio = audio;
    	this.item = item;
    }
    
	@Override
	public final void onTrackInfo(final TrackInfo info) {
		audio.removeDialog(3);
		
		// With currentInfoTask null, DialogCancelTaskListener finds no task to cancel once the
		// result has arrived.
		audio.currentInfoTask = null;
		audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year blank, while title and description still come
        // from the item.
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
        audio.pendingTrackItem = null;
        audio.showDialog(2);
	}

    final Audio71390 audio;
    final AudioItem item;
}
