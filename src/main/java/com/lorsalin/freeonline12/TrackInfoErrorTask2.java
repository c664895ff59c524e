package com.lorsalin.freeonline12;

import android.widget.Toast;

/**
 * This is a helper class by the Audio71442 class.
 * It removes the "Fetching track info..." dialog box and shows
 * a message through a Toast box.
 */
final class TrackInfoErrorTask2 implements Runnable
{

    final Audio71442 audio;

    TrackInfoErrorTask2(Audio71442 audio)
    {
        this.audio = audio;
    }

    /**
     * Only removes dialog 3. It neither dismisses the progress dialog nor ends the fetch, and does
     * not touch showingTrackInfo.
     */
    public void run()
    {
        //Remove the "Fetching track info..." dialog box if it is currently displayed.
        audio.removeDialog(Audio71442.LOADING_TRACK_INFO_DIALOG);
        //Show the message "Unable to get track info" through a Toast box for a long duration.
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
