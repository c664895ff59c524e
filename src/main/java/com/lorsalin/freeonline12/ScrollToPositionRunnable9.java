/*
 * When run, moves the given ScrollView to x 0 and y trackInfoScrollY, read from the player at that
 * moment rather than at construction.
 */
package com.lorsalin.freeonline12;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9 implements Runnable
{
	private final Audio71394 player;
	private final ScrollView scrollView;


	//
	// PUBLIC
	//

	public ScrollToPositionRunnable9( Audio71394 player, ScrollView scrollView )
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
