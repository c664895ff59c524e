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
				// A position of -1 still goes to the bar, but the text shows 0:00.
				if (position != -1)
				{
					activity.seekBar.setProgress(position);
					Audio71381.setCurrentTimeText(activity, Audio71381.formatTime(position));
				}
				else
				{
					activity.seekBar.setProgress(position);
					Audio71381.setCurrentTimeText(activity, "0:00");
				}

				if (activity.audioService.isPlaying())
				{
					// Reposts seekUpdater every 1000 ms only while playing; once playback stops,
					// updates end until posted again.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
				}
			}
			else
			{
				// Without a seek bar, the playback UI is refreshed instead.
				Audio71381.refreshPlaybackUi();
			}
		}
	}
}
