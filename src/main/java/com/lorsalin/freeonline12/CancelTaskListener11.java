/*
 * On dialog cancel, stops a running track-info loader and forgets its pending item; with no loader
 * set, nothing happens.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

	final class CancelTaskListener11 implements DialogInterface.OnCancelListener {

		final Audio71424 activity;

		CancelTaskListener11(final Audio71424 theActivity) {
			activity = theActivity;
		}

		public final void onCancel(final DialogInterface dialog) {
			if (activity.trackInfoLoaderTask != null) {
				activity.trackInfoLoaderTask.cancel(true);
				activity.pendingTrackInfoItem = null;
				// Nulling the field after cancel means a repeated cancel finds nothing left to
				// stop.
				activity.trackInfoLoaderTask = null;
				activity.removeDialog(3);
			}
		}
	}
