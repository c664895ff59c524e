package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Handles cancel events for the track information loading dialog. 
 */
final class CancelStreamInfoListener implements DialogInterface.OnCancelListener {
	/**
	 * The activity instance which is the context for updating canceled track info.
	 */
	final Audio71435 activity;
	
	/**
	 * Constructs the cancel listener for the specified activity
	 * @param manageableActivity The manageable activity for which track info is canceled.
	 */
	CancelStreamInfoListener(Audio71435 manageableActivity) {
		activity = manageableActivity;
	}
	
	/**
	 * Cancels an in-progress metadata retrieval task if any, and removes the loading dialog.
	 * 
	 * @param dialog The dialog being cancelled by the user.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		
		// If track info task underway, cancel
		if (activity.trackInfoTask != null) {
			
			// Runs only when a task reference exists; with none, this listener leaves the task,
			// item and dialog 3 alone. true asks for running work to be interrupted.
			activity.trackInfoTask.cancel(true);
			
			activity.trackInfoTask = null;
			activity.trackInfoItem = null;
			
			activity.removeDialog(Audio71435.LOADING_TRACK_INFO_DIALOG);
			
		}
		
	}
}
