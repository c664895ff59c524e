package com.lorsalin.freeonline12;

/**
 * Shows the track info dialog with only the item's own title and comment.
 * 
 */
final class Audio71403EmptyInfoTask implements Runnable {
	/**
	 * Reference to parent activity.
	 */
	final Audio71403 audio;

	/**
	 * Reference to AudioItem whose track info is being requested.
	 */
	final AudioItem item;

	/**
	 * Create a new track info task.
	 */
	Audio71403EmptyInfoTask(Audio71403 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// These are the same steps as the track info callback, but with no track data. Artist,
		// album, year and stream fields stay empty. Only the title and comment come from the item.
		audio.removeDialog(Audio71403.DIALOG_GETTING_TRACK_INFO);
		Audio71403.clearPendingTrackInfo(audio);
		Audio71403.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio71403.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(Audio71403.DIALOG_TRACK_INFO);
	}

}
