package com.lorsalin.freeonline12;

final class BlinkTask4 implements Runnable {
	final Audio71427 activity;

	BlinkTask4(Audio71427 audio) {
		this.activity = audio;
	}

	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(0);
			} else {
				activity.currentTimeView.setVisibility(4);
			}

			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
