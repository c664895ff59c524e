/*
 * Refreshes the seek bar and the current time label from the service's playback position, then
 * posts activity.seekUpdater again after 1000 ms while playback continues.
 */
package com.lorsalin.freeonline12;

final class ProgressUpdater6 implements Runnable
{
	final Audio71381 activity;

	ProgressUpdater6(Audio71381 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				int position = activity.audioService.getPosition();
				// A position of -1 is still passed to the bar as is, while the label shows 0:00
				// and not a formatted time.
				if (position != -1)
				{
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}

				// Once the service is not playing, nothing is reposted and the chain of updates
				// ends.
				if (activity.audioService.isPlaying())
				{
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
		}
	}
}
