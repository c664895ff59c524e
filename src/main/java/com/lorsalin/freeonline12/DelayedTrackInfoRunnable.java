/*
 * Audio71451 counterpart of the item-only track info display. It assigns the activity fields
 * directly instead of going through static helpers, then opens dialog 2.
 */
package com.lorsalin.freeonline12;

// Callback for displaying default track info
final class DelayedTrackInfoRunnable implements Runnable {
    final Audio71451 activity;
    final AudioItem trackItem;
    
    DelayedTrackInfoRunnable(Audio71451 activity, AudioItem item) {
        this.activity = activity;
        this.trackItem = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = trackItem.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = trackItem.getDescription();
        // ScrollToEndRunnable2 applies this with scrollTo(0, trackInfoScrollY), so the info opens
        // at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
