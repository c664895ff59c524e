/*
 * Connects a finished tag lookup on an Audio71380 screen to its track-info dialog: it closes
 * progress dialog 3, drops probeTask and trackInfoItem, and writes the fields dialog 2 reads.
 */
package com.lorsalin.freeonline12;

/**
 * Fills the track-info fields from a lookup result and shows dialog 2, after removing dialog 3.
 */
final class TrackInfoLoadCallback71380 implements TrackInfoListener3 {
    final Audio71380 activity;
    final AudioItem item;

    TrackInfoLoadCallback71380(Audio71380 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Every field is assigned before showDialog(2), so nothing from an earlier track survives. A
     * null result leaves artist, album and year empty. Title and description always come from the
     * item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        // probeTask is dropped as soon as the result arrives, so the screen no longer holds a
        // finished lookup.
        activity.probeTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // A tag lookup has no stream details, so this is always blanked.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The item comes from the captured field, so clearing trackInfoItem here does not affect
        // what was written.
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
