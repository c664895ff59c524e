package com.lorsalin.freeonline12;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and hidden, with blinkVisible as the toggle.
 * Nothing happens while the view is null.
 */
final class BlinkRunnableImpl implements Runnable
{
	private final Audio71396 player;


	//
	// PUBLIC
	//

	public BlinkRunnableImpl( Audio71396 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS Runnable
	//

	public void run()
	{
		if ( player.currentTimeView != null )
		{
			if ( player.blinkVisible == true )
			{
				player.currentTimeView.setVisibility( View.VISIBLE );
			}
			else
			{
				player.currentTimeView.setVisibility( View.INVISIBLE );
			}

			player.blinkVisible = !player.blinkVisible;
		}
	}
}
