package com.lorsalin.freeonline12;

/**
 * Track info fallback <code>Runnable</code> that shows the track information dialog
 * with the title and description of the item only.
 * @see Audio71390
 */
final class TrackInfoFallbackRunnable2 implements Runnable {
    TrackInfoFallbackRunnable2(Audio71390 audio, AudioItem item) {
    	super();
    	this.audio = audio;
    	this.item = item;
    }
    
	@Override
	public final void run() {
        audio.removeDialog(3);

        // Unlike the callback, the dialog is updated right after clearing, before the fields are
        // refilled.
        audio.currentInfoTask = null;
        audio.pendingTrackItem = null;

        // Only title and description come from the item; all other fields are emptied.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        
        audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
        audio.showDialog(2);
	}
    
    final Audio71390 audio;
    final AudioItem item;
}
