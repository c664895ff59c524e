package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * Handles information updates on error encountered when retrieving stream information. 
 */
final class StreamInfoErrorRunnable implements Runnable {
	/**
	 * The activity instance that is updated when an error occurs.
	 */
	final Audio71435 activity;
	
	/**
	 * Constructs the error runnable object for the specified activity.
	 * 
	 * @param trackInfoActivity The activity for which info is displayed on error.
	 */
	StreamInfoErrorRunnable(Audio71435 trackInfoActivity) {
		activity = trackInfoActivity;
	}
	
	/**
	 * Updates the user interface appropriately when an error occurs on metadata retrieval.
	 */
	@Override
	public final void run() {
		// Removes dialog 3 without opening dialog 2 or setting showingTrackInfo; a long toast is
		// the only feedback on failure.
		activity.removeDialog(Audio71435.LOADING_TRACK_INFO_DIALOG);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
