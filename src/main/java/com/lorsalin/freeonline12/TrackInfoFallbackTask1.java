package com.lorsalin.freeonline12;

/**
 * This is a helper class by the Audio71441 class.
 * It closes the dialog box containing the progress bar
 * and displays the track info dialog box without the track metadata.
 */
final class TrackInfoFallbackTask1 implements Runnable
{

    final AudioItem audioItem;
    final Audio71441 audio;

    TrackInfoFallbackTask1(Audio71441 pActivity71441, AudioItem pAudioItem)
    {
        audio = pActivity71441;
        audioItem = pAudioItem;
    }

    /**
     * Unlike the callback, this ends the fetch before filling the fields. The dialog still opens,
     * with every metadata field empty and only the title and verse taken from the playlist item.
     */
    public void run()
    {
        //Remove the "Fetching track info..." dialog box if it is currently displayed.
        audio.removeDialog(Audio71441.LOADING_TRACK_INFO_DIALOG);
        //Forget the item whose info was being fetched.
        audio.trackInfoItem = null;
        audio.pendingTask = null;
        //Set the title of the audio track.
        //The title is taken from the playlist item.
        audio.trackInfoTitle = audioItem.getTitle();
        //Indicate that the track has no metadata.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        // Cleared as well, so no stream details from an earlier lookup appear.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        //Show the dialog from its top.
        audio.trackInfoScrollY = 0;
        //Indicate that the app is now in the dialog box display mode.
        audio.showingTrackInfo = true;
        //Show the dialog box without the track metadata.
        audio.showDialog(Audio71441.TRACK_INFO_DIALOG);
    }
}
