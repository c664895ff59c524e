/*
 * Dialog button handler that clears showingTrackInfo for every button, since the which argument is
 * ignored.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

	final class ClickFlagListener4 implements DialogInterface.OnClickListener {

		final Audio71424 activity;

		ClickFlagListener4(final Audio71424 theActivity) {
			activity = theActivity;
		}

		public final void onClick(final DialogInterface dialog,
				final int which) {
				activity.showingTrackInfo = false;
		}
	}
