package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Handles cancel events of the stream information dialog. 
 */
final class StreamCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * The activity instance which is the context for loading information.
	 */
	final Audio71435 activity;
	
	/**
	 * Constructs the cancel listener for the specified activity.
	 * @param manageableActivity The manageable activity for which the dialog is being canceled.
	 */
	StreamCancelListener(Audio71435 manageableActivity) {
		activity = manageableActivity;
	}
	
	/**
	 * Updates that no track information activity is currently displayed.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling by back key or outside touch skips onClick, so this is needed alongside
		// StreamClickListener to clear the flag.
		activity.showingTrackInfo = false;
	}
}
