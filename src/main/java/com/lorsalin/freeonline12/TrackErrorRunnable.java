/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; the loader
 * fields are left untouched.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

	// Displays error message 
	final class TrackErrorRunnable implements Runnable {

		final Audio71424 activity;

		TrackErrorRunnable(final Audio71424 theActivity) {
			activity = theActivity;
		}

		public final void run() {
			activity.removeDialog(3);
			Toast.makeText(activity, R.string.unable_to_get_track_info,
					Toast.LENGTH_LONG).show();
		}
	}
