package com.lorsalin.freeonline12;

final class BlinkTaskAlt implements Runnable {
	final Audio71428 activity;

	BlinkTaskAlt(Audio71428 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			// Each run shows the view (0) or hides it (4, INVISIBLE, layout kept), then flips
			// autoPlayPending. Repeated posts therefore make it blink.
			if (activity.autoPlayPending) {
				activity.currentTimeView.setVisibility(0);
			} else {
				activity.currentTimeView.setVisibility(4);
			}

			activity.autoPlayPending = !activity.autoPlayPending;
		}
	}
}
