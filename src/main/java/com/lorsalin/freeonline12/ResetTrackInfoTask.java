package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast
 * text are always blank, and the track-info task is cleared before any field is set.
 */
final class ResetTrackInfoTask implements Runnable {

	ResetTrackInfoTask(Audio71444 audioActivity, AudioItem trackItem) {
		this.audioActivity = audioActivity;
		this.trackItem = trackItem;
	}

	final Audio71444 audioActivity;
	final AudioItem trackItem;

	@Override
	public final void run() {
		audioActivity.removeDialog(3);
		audioActivity.clearTrackInfoItem();
		audioActivity.clearTrackInfoLoader();
		audioActivity.trackInfoTitle = this.trackItem.getTitle();
		audioActivity.trackInfoArtist = "";
		audioActivity.trackInfoAlbum = "";
		audioActivity.trackInfoYear = "";
		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = this.trackItem.getDescription();
		audioActivity.resetTrackInfoScroll();
		audioActivity.showingTrackInfo = true;
		audioActivity.showDialog(2);
	}
}
