/*
 * Removes dialog 3 and shows a long toast about failing to get track info; infoTask and
 * trackInfoItem are not reset.
 */
package com.lorsalin.freeonline12;

import android.widget.Toast;

final class Audio71419TrackErrorRunnable implements Runnable
{
    final private Audio71419 audio;

    Audio71419TrackErrorRunnable(Audio71419 audio)
    {
	this.audio = audio;
    }

    public void run()
    {
	audio.removeDialog(3);

	Toast.makeText(audio, R.string.unable_to_get_track_info,
		Toast.LENGTH_LONG).show();
    }
}
