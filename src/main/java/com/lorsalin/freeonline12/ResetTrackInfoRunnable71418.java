/*
 * Opens a track info dialog holding only the item's title and description: it closes the wait
 * dialog, clears the pending task and item, blanks the other metadata fields, resets scrolling and
 * opens dialog 2.
 */
package com.lorsalin.freeonline12;

/** (Re)set the audio info fields. */
final class ResetTrackInfoRunnable71418 implements Runnable {
    final Audio71418 audio;
    final AudioItem item;

    ResetTrackInfoRunnable71418(Audio71418 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Hide the wait dialog box.
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;

        // Set empty metadata values.
        audio.trackInfoTitle           = item.getTitle();
        // Blanked so that no values from an earlier item show up.
        audio.trackInfoArtist          = "";
        audio.trackInfoAlbum           = "";
        audio.trackInfoYear            = "";
        audio.trackInfoShoutcast       = "";
        audio.trackInfoDescription     = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
