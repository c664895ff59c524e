/*
 * Swaps the loading dialog for the track-info dialog of an item. It fills only the title and
 * description from the item and blanks the artist, album, year and shoutcast fields.
 */
package com.lorsalin.freeonline12;

final class ShowTrackInfoRunnable implements Runnable {

    final Audio71446 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio71446 audio71446, AudioItem audioitem)
    {
        activity = audio71446;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audio71446.LOADING_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        // Unlike the callbacks, this clears the task before the fields are filled.
        activity.currentTrackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll position goes back to zero, which ScrollToRunnable later reads.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio71446.TRACK_INFO_DIALOG);
    }
}
