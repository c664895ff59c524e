package com.lorsalin.freeonline12;

import android.view.View;

// Toggles the visibility of the current time view on each run
final class StatusIndicatorBlinker implements Runnable
{
	final Audio71402 activity;

	StatusIndicatorBlinker( final Audio71402 activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if( activity.timeCurrent == null ) return;

		// Each run flips blinkVisible, so reposting makes the view blink: true shows it, false
		// hides it.
		if( activity.blinkVisible ) activity.timeCurrent.setVisibility( View.VISIBLE );
		else activity.timeCurrent.setVisibility( View.INVISIBLE );

		activity.blinkVisible = !activity.blinkVisible;
	}
}
