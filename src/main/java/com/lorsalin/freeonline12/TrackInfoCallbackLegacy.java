/*
 * Takes the result of a track-info lookup, removes the loading dialog, copies the tags into the
 * activity and opens the track-info dialog. With a null result, artist, album and year become
 * empty strings. The title and description come from the item either way, and the shoutcast text
 * is cleared.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallbackLegacy implements TrackInfoListener3 {

	TrackInfoCallbackLegacy(Audio71445 audioActivity, AudioItem trackItem) {
		this.audioActivity = audioActivity;
		this.trackItem = trackItem;
	}

	final Audio71445 audioActivity;
	final AudioItem trackItem;

	@Override
	public final void onTrackInfo(TrackInfo mungedTrackInfo) {
		audioActivity.removeDialog(Audio71445.LOADING_TRACK_INFO_DIALOG);
		audioActivity.trackInfoItem = null;
		audioActivity.trackInfoTitle = this.trackItem.getTitle();
		if(mungedTrackInfo != null) {
			audioActivity.trackInfoArtist = mungedTrackInfo.getArtist();
			audioActivity.trackInfoAlbum = mungedTrackInfo.getAlbum();
			audioActivity.trackInfoYear = mungedTrackInfo.getYear();
		} else {
			audioActivity.trackInfoArtist = "";
			audioActivity.trackInfoAlbum = "";
			audioActivity.trackInfoYear = "";
		}

		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = this.trackItem.getDescription();
		// The scroll position restarts at the top, and the pending task is dropped only after all
		// fields are set.
		audioActivity.trackInfoScrollY = 0;
		audioActivity.showingTrackInfo = true;
		audioActivity.pendingLoadTask = null;
		audioActivity.showDialog(Audio71445.TRACK_INFO_DIALOG);
	}
}
