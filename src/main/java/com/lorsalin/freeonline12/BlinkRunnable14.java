/*
 * Each run makes the player's time view visible or invisible according to blinkVisible and then
 * inverts that flag, so repeated runs make it blink; nothing happens while the view is null.
 */
package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnable14 implements Runnable
{
	private final Audio71395 player;

	public BlinkRunnable14( Audio71395 player )
	{
		super();

		this.player = player;
	}


	//
	// IMPLEMENTS Runnable
	//

	public void run()
	{
		if ( player.timeCurrentView != null )
		{
			if ( player.blinkVisible == true )
			{
				player.timeCurrentView.setVisibility( View.VISIBLE );
			}
			else
			{
				player.timeCurrentView.setVisibility( View.INVISIBLE );
			}

			player.blinkVisible = !player.blinkVisible;
		}
	}
}
