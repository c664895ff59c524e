package com.lorsalin.freeonline12;

import android.view.View;

final class BlinkRunnableVariant implements Runnable
{
	final Audio71382 activity;

	BlinkRunnableVariant(Audio71382 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.currentTimeView != null)
		{
			// blinkVisible flips on every run, so successive runs alternate the time view
			// between visible and invisible.
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);

			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
