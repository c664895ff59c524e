package com.lorsalin.freeonline12;

/** Runnable class for showing track information as a dialog. */
final class TrackInfoDialogRunnable implements Runnable
{
    /** Activity containing text view and scroll view for track info. */
    final Audio71443 activity;
    /** Item storing audio file information. */
    final AudioItem item;

    /** Constructor. */
    TrackInfoDialogRunnable(Audio71443 main, AudioItem audioItem)
    {
        activity = main;
        item = audioItem;
    }

    /** Method that is called back to show track information as a dialog. */
    public final void run()
    {
        // This shows dialog 2 with only the title and description; every other info field is
        // blanked.
        activity.removeDialog(3);
        activity.clearPendingTrackInfo();
        // The scroll position is saved before the fields change.
        activity.clearTrackInfoTask();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio71443.TRACK_INFO_DIALOG);
    }
}
