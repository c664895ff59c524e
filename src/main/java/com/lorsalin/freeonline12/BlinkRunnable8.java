/*
 * Each run shows or hides the current-time view according to blinkVisible and then flips the flag,
 * so repeated runs make it blink; while the view is null nothing happens.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
	
	final Audio71383 audio;
	
	BlinkRunnable8(Audio71383 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = audio.blinkVisible? false : true;
		}
	}

}
