/*
 * Scrolls the given ScrollView to x 0 and y audio.trackInfoScrollY. The value is read at run time,
 * so a value set after posting still applies.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {
	
	final Audio71383 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnableB(Audio71383 audio, ScrollView view) {
		this.audio = audio;
		this.scrollView = view;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

}
