/*
 * When run, scrolls the given ScrollView to the player's saved vertical offset trackInfoScrollY
 * and keeps the horizontal offset at zero.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionAction implements Runnable
{
	private final Audio71395 player;
	private final ScrollView scrollView;


	//
	// PUBLIC
	//

	public ScrollToPositionAction( Audio71395 player, ScrollView scrollView )
	{
		this.player = player;
		this.scrollView = scrollView;
	}


	//
	// IMPLEMENTS Runnable
	//

	public void run()
	{
		scrollView.scrollTo( 0, player.trackInfoScrollY );
	}
}
