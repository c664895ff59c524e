/*
 * Callback for Audio71450 that runs when track info arrives. It closes dialog 3, clears the
 * pending item, fills the dialog fields from the item and the TrackInfo, resets the scroll, clears
 * the task and opens dialog 2.
 */
package com.lorsalin.freeonline12;

// Shows track info once metadata retrieval has finished
final class MetadataReadyHandler implements TrackInfoListener3 {
    final Audio71450 activity;
    final AudioItem trackItem;
    
    MetadataReadyHandler(Audio71450 activity, AudioItem item) {
        this.activity = activity;
        this.trackItem = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio71450.clearPendingItem(activity);
        activity.trackInfoTitle = trackItem.getTitle();
        
        // A null result still opens the dialog, with artist, album and year left empty instead of
        // failing.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        // Stream status text is blanked so nothing from an earlier stream lookup shows for this
        // track.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = trackItem.getDescription();
        Audio71450.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        // The task is cleared only after the fields are filled, so it is null by the time dialog 2
        // is shown.
        Audio71450.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
