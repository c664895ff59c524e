/*
 * Removes dialog 3 and clears the pending item and info task. It then fills the Audio71447 track
 * info fields from the item's title and description, leaving the other fields blank, and shows
 * dialog 2.
 */
package com.lorsalin.freeonline12;

/**
 * <p>Runnable that shows the track info dialog with default fields (no metadata available).</p>
 */
final class AudioResetInfoTask implements Runnable {

    final Audio71447 audioActivity;
    final AudioItem item;

    AudioResetInfoTask(Audio71447 audioActivity, AudioItem itemInfo) {
        this.audioActivity = audioActivity;
        this.item = itemInfo;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        audioActivity.pendingItem = null;
        audioActivity.infoTask = null;

        audioActivity.trackTitle = item.getTitle();
        audioActivity.trackArtist = "";
        audioActivity.trackAlbum = "";
        audioActivity.trackYear = "";
        audioActivity.trackShoutcast = "";
        audioActivity.trackDescription = item.getDescription();

        // scrollY is what AudioScrollToTask scrolls to, so resetting it opens the new dialog at
        // the top instead of at an earlier position.
        audioActivity.scrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
