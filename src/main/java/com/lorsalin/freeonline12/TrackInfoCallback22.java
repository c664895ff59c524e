package com.lorsalin.freeonline12;

/**
 * This class is called from the Audio71442 class.
 */
final class TrackInfoCallback22 implements TrackInfoListener3
{

    final AudioItem item;
    final Audio71442 audio;

    TrackInfoCallback22(Audio71442 pActivity71442, AudioItem pAudioItem)
    {
        audio = pActivity71442;
        item = pAudioItem;
    }

    //This method belongs to the TrackInfoListener3 interface and is called
    //when a music track's metadata is retrieved.
    public void onTrackInfo(TrackInfo pTrackInfo)
    {
        //Remove the "Fetching track info..." dialog box if it is currently displayed.
        audio.removeDialog(Audio71442.LOADING_TRACK_INFO_DIALOG);
        //Forget the item whose info was being fetched.
        audio.trackInfoItem = null;
        //Set the title of the audio track.
        //The title is taken from the playlist item.
        audio.trackInfoTitle = item.getTitle();
        if(pTrackInfo != null) {
            audio.trackInfoArtist = pTrackInfo.getArtist();
            audio.trackInfoAlbum = pTrackInfo.getAlbum();
            audio.trackInfoYear = pTrackInfo.getYear();
        } else {
            //This track doesn't have any meta data.
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Cleared since this listener has no stream data, and a value left by an earlier stream
        // lookup would otherwise remain.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        //Show the dialog from its top.
        audio.trackInfoScrollY = 0;
        //Indicate that the app is now in the dialog box display mode.
        audio.showingTrackInfo = true;
        audio.pendingTask = null;
        //Show the dialog box containing the track metadata.
        audio.showDialog(Audio71442.TRACK_INFO_DIALOG);
    }

}
