package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Handles cancel events of the track information dialog. 
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * The activity instance which is the context for loading information.
	 */
	final Audio71434 activity;
	
	/**
	 * Constructs the cancel listener for the specified activity.
	 * @param manageableActivity The manageable activity for which the dialog is being canceled.
	 */
	LoadCancelListener(Audio71434 manageableActivity) {
		activity = manageableActivity;
	}
	
	/**
	 * Updates that no track information activity is currently displayed.
	 * 
	 * @param dialog The dialog being canceled.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		
		// Cancelling by back key or outside touch does not call onClick, so this listener is
		// needed alongside LoadClickListener to clear the flag.
		activity.showingTrackInfo = false;
		
	}
}
