/*
 * Shows track info built only from the item. It closes dialog 3, clears the pending item and task,
 * takes title and description from the item, blanks artist, album, year and stream fields, resets
 * the scroll, then opens dialog 2.
 */
package com.lorsalin.freeonline12;

// Callback for displaying default track info
final class DefaultTrackInfoRunnable implements java.lang.Runnable {
    final Audio71450 activity;
    final AudioItem trackItem;
    
    DefaultTrackInfoRunnable(Audio71450 activity, AudioItem item) {
        this.activity = activity;
        this.trackItem = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio71450.clearPendingItem(activity);
        Audio71450.clearTrackInfoTask(activity);
        activity.trackInfoTitle = trackItem.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = trackItem.getDescription();
        // A zero offset makes ScrollToEndRunnable scroll dialog 2 to the top of the new text.
        Audio71450.resetTrackInfoScrollY(activity);
        // This is set before showDialog; the cancel and click listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
