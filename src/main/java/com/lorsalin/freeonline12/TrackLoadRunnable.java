/*
 * Shows track info from the item alone on the Audio71382 screen. It removes dialog 3, clears the
 * task and item, takes title and description from the item, blanks the other fields, resets the
 * scroll position and shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackLoadRunnable implements Runnable {
	
	final Audio71382 audio;
	final AudioItem item;
	
	TrackLoadRunnable(Audio71382 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		Audio71382.clearTrackInfoTask(audio);
		Audio71382.clearTrackInfoItem(audio);
		audio. trackInfoTitle = item.getTitle();
		audio. trackInfoArtist = "";
		audio. trackInfoAlbum = "";
		audio. trackInfoYear = "";
		audio. trackInfoShoutcast = "";
		audio. trackInfoDescription = item.getDescription();
		Audio71382.resetTrackInfoScrollY(audio);
		// Every field is set before showDialog(2), so whatever the dialog reads is already
		// current.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

}
