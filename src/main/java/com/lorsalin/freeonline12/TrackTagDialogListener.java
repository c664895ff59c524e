package com.lorsalin.freeonline12;

/** Listener class for track info that is called on UI thread to show audio file metadata
 * in a dialog. */
final class TrackTagDialogListener implements TrackInfoListener3
{
    /** Activity containing text view and scroll view for track info. */
    final Audio71443 activity;
    /** Item storing audio file information. */
    final AudioItem item;

    /** Constructor. */
    TrackTagDialogListener(Audio71443 main, AudioItem audioItem)
    {
        activity = main;
        item = audioItem;
    }

    /** Method that is called to signal completion of work and pass result. */
    public final void onTrackInfo(TrackInfo info)
    {
        // Remove progress dialog first
        activity.removeDialog(3);
        // Clear progress cancel listener
        activity.clearPendingTrackInfo();
        // Store metadata we retrieved into activity info display variables and display dialog
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year so no earlier item's tags remain.
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // File tags never carry stream info, so that block is cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The open dialog is closed and the flag set before dialog 2 is shown.
        activity.resetTrackInfoScroll();
        activity.showingTrackInfo = true;
        activity.clearTrackInfoTask();
        activity.showDialog(Audio71443.TRACK_INFO_DIALOG);
    }
}
