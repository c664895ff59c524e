package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with the item's title and description only. Artist, album, year and shoutcast
 * text are always blank, and the track-info task is cleared before the fields are set.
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
		this.audioActivity.removeDialog(Audio71445.LOADING_TRACK_INFO_DIALOG);
		this.audioActivity.trackInfoItem = null;
		this.audioActivity.pendingLoadTask = null;
		this.audioActivity.trackInfoTitle = this.trackItem.getTitle();
		this.audioActivity.trackInfoArtist = "";
		this.audioActivity.trackInfoAlbum = "";
		this.audioActivity.trackInfoYear = "";
		this.audioActivity.trackInfoShoutcast = "";
		this.audioActivity.trackInfoDescription = this.trackItem.getDescription();
		this.audioActivity.trackInfoScrollY = 0;
		this.audioActivity.showingTrackInfo = true;
		this.audioActivity.showDialog(Audio71445.TRACK_INFO_DIALOG);
	}
}
