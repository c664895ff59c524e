package com.lorsalin.freeonline12;

/**
 * This is a helper class by the Audio71442 class.
 * It closes the dialog box containing the progress bar
 * and displays the track info dialog box without the track metadata.
 */
final class TrackInfoFallbackTask2 implements Runnable
{

    final AudioItem audioItem;
    final Audio71442 audio;

    TrackInfoFallbackTask2(Audio71442 pActivity71442, AudioItem pAudioItem)
    {
        audio = pActivity71442;
        audioItem = pAudioItem;
    }

    /**
     * Ends the fetch before filling the fields, unlike the callback. The dialog opens with all
     * metadata fields empty and only the title and verse from the playlist item.
     */
    public void run()
    {
        //Remove the "Fetching track info..." dialog box if it is currently displayed.
        audio.removeDialog(3);
        //Close the progress bar dialog box that might still be displayed.
        audio.dismissProgressDialog();
        audio.endTrackInfoFetch();
        //Set the title of the audio track.
        //The title is taken from the playlist item.
        audio.trackInfoTitle = audioItem.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // Cleared too, so no stream details from an earlier lookup show.
        audio.trackInfoShoutcast = "";
        audio.trackInfoVerse = audioItem.getDescription();
        //Update the title of the dialog box.
        audio.setDialogTitle();
        //Indicate that the app is now in the dialog box display mode.
        audio.showingTrackInfo = true;
        //Show the dialog box without the track metadata.
        audio.showDialog(2);
    }
}
