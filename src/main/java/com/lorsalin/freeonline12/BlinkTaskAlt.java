package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkTaskAlt implements Runnable {
	final Audio71428 activity;

	BlinkTaskAlt(Audio71428 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			// Each run shows the view or hides it (INVISIBLE, layout kept), then flips
			// autoPlayPending. Repeated posts therefore make it blink.
			if (activity.autoPlayPending) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			activity.autoPlayPending = !activity.autoPlayPending;
		}
	}
}
