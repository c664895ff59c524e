package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelLoadListener1 implements DialogInterface.OnCancelListener
{

    //This class is a listener for the back button associated with the progress bar.
    //The AsyncTask pendingTask must be stopped in order for the track metadata to not show up later.
    final Audio71441 audio;

    CancelLoadListener1(Audio71441 audio)
    {
        this.audio = audio;
    }

    //This event is fired when the dialog box is canceled.
    public void onCancel(DialogInterface dialoginterface)
    {
        // Nothing happens when pendingTask is null, so the dialogs stay up. cancel(true) allows
        // interrupting the running work, then pendingTask is cleared.
        if(audio.pendingTask != null) {
            //Cancel the AsyncTask.
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            //Forget the item whose info was being fetched.
            audio.trackInfoItem = null;
            //Remove the "Fetching track info..." dialog box if it is currently displayed.
            audio.removeDialog(Audio71441.LOADING_TRACK_INFO_DIALOG);
        }
    }

}
