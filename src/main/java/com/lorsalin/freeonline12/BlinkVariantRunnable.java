/*
 * Toggles the player's blinkView between visible and invisible on each run and flips blinkVisible;
 * does nothing while blinkView is null.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkVariantRunnable implements Runnable {
	final Audio71377 player;
	BlinkVariantRunnable(final Audio71377 player){
		this.player = player;
	}

	public final void run(){
		if(player.blinkView != null){
			if(player.blinkVisible == true){
				player.blinkView.setVisibility(View.VISIBLE);
			} else {
				player.blinkView.setVisibility(View.INVISIBLE);
			}
			// The flip happens after the view is updated, so the flag holds the state the next run
			// will apply.
			player.blinkVisible = !player.blinkVisible;
		}
	}
}
