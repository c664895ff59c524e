/*
 * Fallback for Audio71396 that opens dialog 2 with only the item's title and description. The tags
 * and status text are blanked so nothing from an earlier track shows.
 */
package com.lorsalin.freeonline12;

/** Shows {@link Audio71396}'s track info with the item's own title and description alone. */
final class TrackInfoErrorRunnable71396 implements Runnable {
    final Audio71396 activity;
    final AudioItem item;

    TrackInfoErrorRunnable71396(Audio71396 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        // The task, the pending item and the scroll are reset through the activity's static
        // helpers rather than by writing fields directly.
        Audio71396.clearCurrentTask(activity);
        Audio71396.clearTrackInfoItem(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio71396.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
