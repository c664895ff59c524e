/*
 * Opens the track-info dialog for one item using only the item's own title and description. It
 * closes the loading dialog and clears the pending item and task. It blanks the artist, album,
 * year and Shoutcast text, resets the scroll, and sets showingTrackInfo before showDialog.
 */
package com.lorsalin.freeonline12;

final class ShowTrackInfoRunnable2
implements Runnable {
    final AudioItem item;
    final Audio71449 owner;

    ShowTrackInfoRunnable2(Audio71449 a, AudioItem ai) {
        this.owner = a;
        this.item = ai;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audio71449.LOADING_TRACK_INFO_DIALOG);
        this.owner.trackInfoItem = null;
        // Unlike the listeners, this clears trackInfoTask before the fields are set.
        this.owner.trackInfoTask = null;
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.getDescription();
        // Zero makes the dialog open at the top, since ScrollToPositionRunnable4 scrolls to this
        // value.
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(Audio71449.TRACK_INFO_DIALOG);
    }
}
