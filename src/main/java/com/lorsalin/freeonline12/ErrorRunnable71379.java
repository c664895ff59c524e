/*
 * Fallback for Audio71379 when a track-info lookup fails. It ends the lookup, fills the track-info
 * fields from the AudioItem alone, and opens dialog 2 with them.
 */
package com.lorsalin.freeonline12;

final class ErrorRunnable71379 implements Runnable {
    final Audio71379 activity;
    final AudioItem item;

    ErrorRunnable71379(Audio71379 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the item's own title and description without any lookup. Artist, album, year and
     * stream details are blanked so no earlier values remain.
     */
    public final void run() {
        activity.removeDialog(3);
        // Clearing the task and the pending item marks the lookup as finished before the result
        // dialog opens.
        activity.infoLoadTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Offset 0 starts the new dialog at its top. The flag is set before showDialog(2), so it
        // is already true while that dialog is built.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
