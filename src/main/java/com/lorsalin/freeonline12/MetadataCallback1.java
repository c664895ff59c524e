package com.lorsalin.freeonline12;

/**
 * Helper class for the Audio71442 class.
 * This class is the callback that receives the stream metadata and displays them in a dialog box.
 */
final class MetadataCallback1 implements StreamInfoListener3
{

    final AudioItem item;
    final Audio71442 audio;

    MetadataCallback1(Audio71442 pActivity71442, AudioItem pAudioItem)
    {
        audio = pActivity71442;
        item = pAudioItem;
    }

    //This method belongs to the StreamInfoListener3 interface and is called
    //when an online music stream's metadata is retrieved.
    public void onStreamInfo(StreamMetadata pStreamMetadata)
    {
        //Remove the "Fetching track info..." dialog box if it is currently displayed.
        audio.removeDialog(Audio71442.LOADING_TRACK_INFO_DIALOG);
        //Forget the item whose info was being fetched.
        audio.trackInfoItem = null;
        //Indicates whether the metadata has been successfully fetched.
        boolean foundMetadata = true;
        if (pStreamMetadata == null || pStreamMetadata == StreamMetadata.empty()) {
            foundMetadata = false;
        }
        if (foundMetadata) {
            //The metadata has been successfully fetched.

            //Line separator for this platform.
            String separator = System.getProperty("line.separator");
            //Set the title of the audio track.
            //The title is taken from the playlist item.
            String title = "";

            // The song title is appended after a blank line only when it is not empty, for example
            // item title + sep + sep + song title. Otherwise the item title is used alone.
            if(pStreamMetadata.getSongTitle().length() > 0)
            {
                title = item.getTitle() + separator + separator + pStreamMetadata.getSongTitle();
            }
            else
            {
                title = item.getTitle();
            }
            audio.trackInfoTitle = title;
            int i = pStreamMetadata.getStatus();
            StringBuilder sbuilder = new StringBuilder();
            // Any nonzero status is shown as online, and only 0 as offline.
            String status = (i != 0) ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline);

            //Collect the pieces of information into one String value separated by line separators.

            sbuilder.append(status).append(separator)
                    .append(audio.getString(R.string.metadata_current_listeners, pStreamMetadata.getCurrentListeners(), pStreamMetadata.getUniqueListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_peak_listeners, pStreamMetadata.getPeakListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_max_listeners, pStreamMetadata.getMaxListeners())).append(separator)
                    .append(audio.getString(R.string.metadata_bitrate, pStreamMetadata.getBitrate()));
            audio.trackInfoShoutcast = sbuilder.toString();
        }
        else
        {
            //The metadata could not be fetched.
            //Use the title from the AudioItem only.
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared, since this path fills none of them.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";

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
