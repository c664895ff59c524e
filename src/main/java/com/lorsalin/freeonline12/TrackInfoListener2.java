/*
 * Turns a TrackInfo lookup result for one item into the owner's track-info fields, then opens
 * TRACK_INFO_DIALOG. Title and description always come from the item. Artist, album and year come
 * from trackInfo, or are blanked when it is null, so a failed lookup still shows a dialog.
 */
package com.lorsalin.freeonline12;

final class TrackInfoListener2
implements TrackInfoListener3 {
    final AudioItem item;
    final Audio71449 owner;

    TrackInfoListener2(Audio71449 a, AudioItem ai) {
        this.owner = a;
        this.item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(Audio71449.LOADING_TRACK_INFO_DIALOG);
        this.owner.trackInfoItem = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.getArtist();
            this.owner.trackInfoAlbum = trackInfo.getAlbum();
            this.owner.trackInfoYear = trackInfo.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // This path has no stream metadata, so the Shoutcast text is emptied rather than left from
        // an earlier dialog.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        // Zero makes the dialog start at the top instead of at a previous scroll position.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        // Cleared after the fields are written and before showDialog, so the lookup no longer
        // counts as running.
        this.owner.trackInfoTask = null;
        this.owner.showDialog(Audio71449.TRACK_INFO_DIALOG);
    }
}
