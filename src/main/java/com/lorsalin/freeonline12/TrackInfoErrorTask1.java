package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * This is a helper class by the Audio71441 class.
 * It removes the "Fetching track info..." dialog box and shows
 * a message through a Toast box.
 */
final class TrackInfoErrorTask1 implements Runnable
{

    final Audio71441 audio;

    TrackInfoErrorTask1(Audio71441 audio)
    {
        this.audio = audio;
    }

    /**
     * Only removes dialog 3. It neither dismisses the progress dialog nor ends the fetch, and
     * leaves showingTrackInfo unchanged.
     */
    public void run()
    {
        //Remove the "Fetching track info..." dialog box if it is currently displayed.
        audio.removeDialog(Audio71441.LOADING_TRACK_INFO_DIALOG);
        //Show the message "Unable to get track info" through a Toast box for a long duration.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
