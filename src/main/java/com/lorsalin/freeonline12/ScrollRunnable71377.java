/*
 * Runnable tied to Audio71377 and one ScrollView. trackInfoScrollY is read at run time, and
 * ScrollView clamps it to the content, so an offset that is too large ends at the bottom.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

/** Delays the scrolling of the text of the dialog that displays
 * information about the current track.
 * 
 */
final class ScrollRunnable71377 implements Runnable {
	final Audio71377 activity;
	final ScrollView sv;
	ScrollRunnable71377(final Audio71377 activity,
			final ScrollView sv){
		this.activity = activity;
		this.sv = sv;
	}
	/**
	 * Only the vertical offset is restored; x is always 0.
	 */
	public final void run() {
		this.sv.scrollTo(0, activity.trackInfoScrollY);
	}
};
