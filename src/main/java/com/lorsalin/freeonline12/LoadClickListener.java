package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Handles dismissal events of the track information dialog. 
 */
final class LoadClickListener implements DialogInterface.OnClickListener {
	/**
	 * The activity instance which is the context for loading information.
	 */
	final Audio71434 activity;
	
	/**
	 * Constructs the dismissal listener for the specified activity.
	 * @param manageableActivity The manageable activity for which dismissal is handled.
	 */
	LoadClickListener(Audio71434 manageableActivity) {
		activity = manageableActivity;
	}
	
	/**
	 * Updates that no track information activity is currently displayed.
	 * 
	 * @param dialog The dialog being dismissed.
	 * @param button The button clicked dismissing the dialog.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int button) {
		
		// Any button clears the flag and the button id is ignored; back-key dismissal arrives
		// through LoadCancelListener instead.
		activity.showingTrackInfo = false;
		
	}
}
