/*
 * Shows track info from the item alone on the Audio71383 screen. It removes dialog 3, nulls the
 * task and item, takes title and description from the item, blanks the rest, zeroes the scroll and
 * shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackLoadRunnableB implements Runnable {
	
	final Audio71383 audio;
	final AudioItem item;
	
	TrackLoadRunnableB(Audio71383 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.trackInfoTask = null;
		audio.trackInfoItem = null;
		audio. trackInfoTitle = item.getTitle();
		audio. trackInfoArtist = "";
		audio. trackInfoAlbum = "";
		audio. trackInfoYear = "";
		audio. trackInfoShoutcast = "";
		audio. trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

}
