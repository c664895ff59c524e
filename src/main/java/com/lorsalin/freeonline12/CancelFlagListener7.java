/*
 * Dialog cancel handler that only clears the activity's showingTrackInfo flag, whichever way the
 * dialog was cancelled.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

	final class CancelFlagListener7 implements DialogInterface.OnCancelListener {

		final Audio71424 activity;

		CancelFlagListener7(final Audio71424 theActivity) {
			activity = theActivity;
		}

		public final void onCancel(final DialogInterface dialog) {
			activity.showingTrackInfo = false;
		}
	}
