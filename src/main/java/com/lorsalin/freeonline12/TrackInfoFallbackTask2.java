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
        audio.removeDialog(Audio71442.LOADING_TRACK_INFO_DIALOG);
        //Forget the item whose info was being fetched.
        audio.trackInfoItem = null;
        audio.pendingTask = null;
        //Set the title of the audio track.
        //The title is taken from the playlist item.
        audio.trackInfoTitle = audioItem.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // Cleared too, so no stream details from an earlier lookup show.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        //Show the dialog from its top.
        audio.trackInfoScrollY = 0;
        //Indicate that the app is now in the dialog box display mode.
        audio.showingTrackInfo = true;
        //Show the dialog box without the track metadata.
        audio.showDialog(Audio71442.TRACK_INFO_DIALOG);
    }
}
