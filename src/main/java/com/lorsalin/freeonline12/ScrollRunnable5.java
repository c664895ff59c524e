package com.lorsalin.freeonline12;

import android.widget.ScrollView;

// Restores the stored scroll position of the track info view
final class ScrollRunnable5 implements Runnable
{
	final Audio71402 activity;
	final ScrollView scrollView;

	ScrollRunnable5( final Audio71402 activity, final ScrollView scrollView )
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// Only the vertical offset is restored; the horizontal one is always 0.
		scrollView.scrollTo( 0, activity.trackInfoScrollY );
	}
}
