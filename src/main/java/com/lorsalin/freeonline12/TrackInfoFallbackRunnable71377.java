/*
 * Opens Audio71377's dialog 2 from the item alone, after clearing the task and the pending item.
 */
package com.lorsalin.freeonline12;

/** Shows the track information dialog without any online track information.
 */
final class TrackInfoFallbackRunnable71377 implements Runnable{
    final Audio71377 activity;
	final AudioItem item;
	
	TrackInfoFallbackRunnable71377(final Audio71377 activity,
			final AudioItem item){
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Same result as a null reply in TrackInfoCallback71377: only the title and details are filled.
	 */
	public final void run(){
		// Remove the dialog displayed while getting online track information.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoItem = null;
		// Set the dialog information.
		activity.trackInfoTitle = item.getTitle();
		// Tags and status are blanked so values from a previous track do not appear.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDetails = item.getDescription();
		activity.trackInfoScrollY = 0;
		// Raised before showDialog(2). Clicking or cancelling the dialog lowers it again.
		activity.trackInfoDialogShown = true;
		activity.showDialog(2);
	}
}
