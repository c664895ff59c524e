/*
 * Opens an Audio71380 screen's track-info dialog 2 straight from an item, with no lookup result;
 * like TrackInfoLoadCallback71380, it removes dialog 3 and drops probeTask and trackInfoItem
 * before writing the fields.
 */
package com.lorsalin.freeonline12;

final class TrackInfoShowRunnable71380 implements Runnable {
    final Audio71380 activity;
    final AudioItem item;

    TrackInfoShowRunnable71380(Audio71380 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the item's own title and description without any lookup. Artist, album, year and
     * stream details are blanked so no earlier values remain.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.probeTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Each opening starts the dialog scrolled to the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
