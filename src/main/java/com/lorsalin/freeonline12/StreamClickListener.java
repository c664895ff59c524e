package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Handles dismissal events of the stream information dialog. 
 */
final class StreamClickListener implements DialogInterface.OnClickListener {
	/**
	 * The activity instance which is the context for loading information.
	 */
	final Audio71435 activity;
	
	/**
	 * Constructs the dismissal listener for the specified activity.
	 * @param manageableActivity The manageable activity for which dismissal is handled.
	 */
	StreamClickListener(Audio71435 manageableActivity) {
		activity = manageableActivity;
	}

	/**
	 * Updates that no track information activity is currently displayed.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button clears the flag and which is ignored; back-key dismissal comes through
		// StreamCancelListener.
		activity.showingTrackInfo = false;
	}
}
