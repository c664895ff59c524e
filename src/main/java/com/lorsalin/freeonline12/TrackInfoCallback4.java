/*
 * Receives fetched track tags, closes dialog 3, fills the activity's track-info fields and then
 * shows dialog 2. A null result blanks artist, album and year. The title and description always
 * come from the item, and the shoutcast text is always blank.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback4 implements TrackInfoListener3 {

	TrackInfoCallback4(Audio71444 audioActivity, AudioItem trackItem) {
		this.audioActivity = audioActivity;
		this.trackItem = trackItem;
	}

	final Audio71444 audioActivity;
	final AudioItem trackItem;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audioActivity.removeDialog(3);
		audioActivity.clearTrackInfoItem();
		audioActivity.trackInfoTitle = this.trackItem.getTitle();
		if(trackInfo != null) {
			audioActivity.trackInfoArtist = trackInfo.getArtist();
			audioActivity.trackInfoAlbum = trackInfo.getAlbum();
			audioActivity.trackInfoYear = trackInfo.getYear();
		} else {
			audioActivity.trackInfoArtist = "";
			audioActivity.trackInfoAlbum = "";
			audioActivity.trackInfoYear = "";
		}

		audioActivity.trackInfoShoutcast = "";
		audioActivity.trackInfoDescription = this.trackItem.getDescription();
		audioActivity.resetTrackInfoScroll();
		audioActivity.showingTrackInfo = true;
		// The loader is cleared only after every field is set, just before dialog 2 opens.
		audioActivity.clearTrackInfoLoader();
		audioActivity.showDialog(2);
	}
}
