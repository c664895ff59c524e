/*
 * Receives a TrackInfo for an item on the Audio71383 screen. It removes dialog 3 and nulls the
 * task, takes title and description from the item and artist, album and year from the TrackInfo,
 * then shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackLoadedCallbackB implements TrackInfoListener3 {
	
	final Audio71383 audio;
	final AudioItem item;
	
	TrackLoadedCallbackB(Audio71383 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		audio. trackInfoTitle = item.getTitle();
		// A null TrackInfo leaves artist, album and year blank, so the dialog still opens with the
		// item's title.
		if (trackInfo != null) {
			audio. trackInfoArtist = trackInfo.getArtist();
			audio. trackInfoAlbum = trackInfo.getAlbum();
			audio. trackInfoYear = trackInfo.getYear();
		} else {
			audio. trackInfoArtist = "";
			audio. trackInfoAlbum = "";
			audio. trackInfoYear = "";
		}
		audio. trackInfoShoutcast = "";
		audio. trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackInfoItem = null;
		audio.showDialog(2);
	}

}
