/*
 * Takes track info fetched for an item, closes dialog 3, copies artist, album and year into the
 * activity, keeps the title and description from the item, and opens dialog 2.
 */
package com.lorsalin.freeonline12;

/** Handle metadata returned from track info task. */
final class TrackDetailsCallback71401
    implements 
        TrackInfoListener3
{

    private final Audio71401 activity;
    private final AudioItem item;
    
    TrackDetailsCallback71401(final Audio71401 activity,
                                  final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(
            final TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with the three fields blank.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // The offset resets to 0 so ScrollToPositionRunnable71401 brings the new text to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
        
    }

}
