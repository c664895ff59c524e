/*
 * Opens dialog 2 with only what the item itself holds, its title and description, after closing
 * dialog 3 and dropping the track-info task and pending item; artist, album, year and stream
 * fields are blanked so nothing from an earlier track remains.
 */
package com.lorsalin.freeonline12;

final class ShowTrackInfoRunnable71401
    implements 
    Runnable
{
    private final Audio71401 activity;
    private final AudioItem item;

    ShowTrackInfoRunnable71401(final Audio71401 activity,
                                       final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting the saved offset lets the scroll runnable start the new text at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);        
    }

}
