/*
 * Scrolls the given ScrollView to x 0 and y audio.trackInfoScrollY. The value is read when the
 * runnable runs, not when it is built, so later changes still apply.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
	
	final Audio71382 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable6(Audio71382 audio, ScrollView view) {
		this.audio = audio;
		this.scrollView = view;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

}
