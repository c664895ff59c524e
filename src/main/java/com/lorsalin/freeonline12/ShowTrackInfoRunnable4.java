/*
 * Shows the Audio71385 track-info dialog for an item from its own fields alone: the title comes
 * from the item, the details from its description, and artist, album, year and server info are
 * blank. It first removes the remote-loading dialog and clears itemLoadTask and trackInfoItem,
 * then resets the scroll and sets showingTrackInfo before showDialog.
 */
package com.lorsalin.freeonline12;

final class ShowTrackInfoRunnable4 implements Runnable {
    final AudioItem item;
    final Audio71385 audio;

    ShowTrackInfoRunnable4(Audio71385 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(Audio71385.DLG_REMOTE_TRACK_INFO);
        this.audio.itemLoadTask = null;
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio71385.DLG_TRACK_INFO);
    }
}
