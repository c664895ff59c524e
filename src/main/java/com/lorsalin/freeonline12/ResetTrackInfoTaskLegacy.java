package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with the item's title and description only. Artist, album, year and shoutcast
 * text are always blank, and access$5100 runs before the fields are set.
 */
final class ResetTrackInfoTaskLegacy implements Runnable {

	ResetTrackInfoTaskLegacy(Audio71445 audioActivity, AudioItem trackItem) {
		this.audioActivity = audioActivity;
		this.trackItem = trackItem;
	}

	final Audio71445 audioActivity;
	final AudioItem trackItem;

	@Override
	public final void run() {
		this.audioActivity.removeDialog(3);
		Audio71445.access$4400(this.audioActivity);
		Audio71445.access$5100(this.audioActivity);
		this.audioActivity.trackInfoTitle = this.trackItem.getTitle();
		this.audioActivity.trackInfoArtist = "";
		this.audioActivity.trackInfoAlbum = "";
		this.audioActivity.trackInfoYear = "";
		this.audioActivity.trackInfoShoutcast = "";
		this.audioActivity.trackInfoDescription = this.trackItem.getDescription();
		Audio71445.access$4800(this.audioActivity);
		this.audioActivity.showingTrackInfo = true;
		this.audioActivity.showDialog(2);
	}
}
