/*
 * Removes dialog 3 and clears the pending item and track info task. It then fills the Audio71448
 * track info fields from the item's title and description, leaving the other fields blank, and
 * shows dialog 2.
 */
package com.lorsalin.freeonline12;

/**
 * <p>Runnable that shows the track info dialog with default fields (no metadata available).</p>
 */
final class AudioStreamResetTask implements Runnable {

    final Audio71448 audioActivity;
    final AudioItem item;

    AudioStreamResetTask(Audio71448 audioActivity, AudioItem itemInfo) {
        this.audioActivity = audioActivity;
        this.item = itemInfo;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.pendingTrackInfoItem = null;
        audioActivity.trackInfoTask = null;

        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();

        // trackInfoScrollY is what AudioStreamScrollTask scrolls to, so resetting it opens the new
        // dialog at the top instead of at an earlier position.
        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
