/*
 * Shows dialog 2 for one item without fetched details. It removes dialog 3, clears the loader task
 * and the pending item, takes the title and description from the item, and empties artist, album,
 * year and stream text.
 */
package com.lorsalin.freeonline12;

final class PlayTrackRunnable2 implements Runnable {
    final Audio71426 activity;
    final AudioItem item;

    PlayTrackRunnable2(Audio71426 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the title and description. Unlike TrackInfoCallback19, the panel is
     * updated before the fields are filled.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoLoaderTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // A scroll position of zero makes the scroll runnables bring the dialog text to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
