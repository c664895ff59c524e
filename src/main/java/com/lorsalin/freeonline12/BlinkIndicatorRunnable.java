package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Toggles timeCurrentView between visible and invisible on each run. blinkVisible tracks the phase,
 * and a null view skips the toggle.
 */
final class BlinkIndicatorRunnable implements Runnable {
    final Audio71439 player;

    BlinkIndicatorRunnable(Audio71439 player) {
        this.player = player;
    }

    public final void run() {
    	if (player.timeCurrentView != null) {
    		if (player.blinkVisible) {
        	    player.timeCurrentView.setVisibility(View.VISIBLE);
        	} else {
        	    player.timeCurrentView.setVisibility(View.INVISIBLE);
        	}
    		player.blinkVisible = !player.blinkVisible;
    	}
    }
}
