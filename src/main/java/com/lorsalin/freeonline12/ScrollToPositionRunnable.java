package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog to the position it had before the screen orientation changed.
 */
final class ScrollToPositionRunnable implements Runnable {

	/**
	 * Activity instance containing information regarding display of track info dialog.
	 */
	final Audio71434 activity;
	
	/**
	 * The reference to the scroll view which is the target for a repositioning fix
	 * which is run in order to ensure the scroll view gets positioned properly to 
	 * restore the view scroll state when orientation changes while the track info dialog
	 * is visible.
	 */
	final ScrollView scrollView;
	
	/**
	 * Constructs the runnable with the specified activity reference.
	 * 
	 * @param activityInstance The activity for which track info is displayed.
	 * @param scrollViewInstance The scroll view for which position is fixed.
	 */
	ScrollToPositionRunnable(Audio71434 activityInstance, ScrollView scrollViewInstance) {
		activity = activityInstance;
		scrollView = scrollViewInstance;
	}
	
	
	/**
	 * Repositions the scroll view to the same state it had prior to the screen orientation
	 * change. This method should be posted to run on the UI handler.
	 */
	@Override
	public final void run() {
		// trackInfoScrollY is read when this runs, not at construction, so it must be saved before
		// the post executes. X stays 0 because a ScrollView scrolls only vertically.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
