package com.lorsalin.freeonline12;

/**
 * Helper class for the Audio71441 class.
 * This class is the callback that receives the track metadata and displays them in a dialog box.
 */
final class TrackInfoCallback1 implements TrackInfoListener3
{

    final AudioItem item;
    final Audio71441 audio;

    TrackInfoCallback1(Audio71441 pActivity71441, AudioItem pAudioItem)
    {
        audio = pActivity71441;
        item = pAudioItem;
    }

    /**
     * Runs when the track info fetch completes. A null pTrackInfo counts as a track without
     * metadata, so the dialog still opens with only title and verse.
     */
    public void onTrackInfo(TrackInfo pTrackInfo)
    {
        //Remove the "Fetching track info..." dialog box if it is currently displayed.
        audio.removeDialog(Audio71441.LOADING_TRACK_INFO_DIALOG);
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
        // Cleared because this listener carries no stream data, and a value left from an earlier
        // lookup would otherwise stay in the shared field.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        //Show the dialog from its top.
        audio.trackInfoScrollY = 0;
        //Indicate that the app is now in the dialog box display mode.
        audio.showingTrackInfo = true;
        audio.pendingTask = null;
        //Show the dialog box containing the track metadata.
        audio.showDialog(Audio71441.TRACK_INFO_DIALOG);
    }

}
