/*
 * Receives a TrackInfo for an item on the Audio71382 screen. It removes dialog 3 and clears the
 * task, takes title and description from the item and artist, album and year from the TrackInfo,
 * then shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackLoadedCallback implements TrackInfoListener3 {
	
	final Audio71382 audio;
	final AudioItem item;
	
	TrackLoadedCallback(Audio71382 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio71382.clearTrackInfoTask(audio);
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
		Audio71382.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		// The item is cleared after all fields are copied and just before dialog 2 is shown.
		Audio71382.clearTrackInfoItem(audio);
		audio.showDialog(2);
	}

}
