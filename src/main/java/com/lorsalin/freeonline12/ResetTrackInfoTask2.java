package com.lorsalin.freeonline12;

final class ResetTrackInfoTask2 implements Runnable {
	final Audio71427 activity;
	final AudioItem item;

	ResetTrackInfoTask2(Audio71427 audio, AudioItem audioItem) {
		this.activity = audio;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio71427.clearTrackInfo(this.activity);
		Audio71427.prepareTrackDialog(this.activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoUrl = item.getUrl();
		Audio71427.updateTrackInfoViews(this.activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
