package com.lorsalin.freeonline12;

import android.view.View;

// Toggles the visibility of the current time view on each run
final class StatusIndicatorBlinkerAlt implements Runnable
{
	final Audio71403 activity;

	StatusIndicatorBlinkerAlt( final Audio71403 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if( activity.currentTimeView == null ) return;

		// Each run flips blinkVisible, so reposting makes the view blink: true shows it, false
		// hides it.
		if( activity.blinkVisible ) activity.currentTimeView.setVisibility( View.VISIBLE );
		else activity.currentTimeView.setVisibility( View.INVISIBLE );

		activity.blinkVisible = !activity.blinkVisible;
	}
}
