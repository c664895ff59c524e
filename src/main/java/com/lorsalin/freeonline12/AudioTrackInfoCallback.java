/*
 * Takes the track metadata looked up for an item, removes dialog 3, clears the pending item, fills
 * the Audio71447 track info fields and shows dialog 2. Artist, album and year come from the
 * metadata when it is present. The title and description always come from the item, and the
 * shoutcast field is blanked.
 */
package com.lorsalin.freeonline12;

/**
 * <p>Callback that updates the UI when track metadata has been looked up.</p>
 */
final class AudioTrackInfoCallback implements TrackInfoListener3 {

    final Audio71447 audioActivity;
    final AudioItem item;

    AudioTrackInfoCallback(Audio71447 audioActivity, AudioItem itemInfo) {
        this.audioActivity = audioActivity;
        this.item = itemInfo;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audioActivity.removeDialog(3);
        audioActivity.pendingItem = null;

        audioActivity.trackTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            audioActivity.trackArtist = trackInfo.getArtist();
            audioActivity.trackAlbum = trackInfo.getAlbum();
            audioActivity.trackYear = trackInfo.getYear();
        } else {
            audioActivity.trackArtist = "";
            audioActivity.trackAlbum = "";
            audioActivity.trackYear = "";
        }
        audioActivity.trackShoutcast = "";
        audioActivity.trackDescription = item.getDescription();

        // scrollY is reset so that AudioScrollToTask puts the new dialog at the top.
        audioActivity.scrollY = 0;
        audioActivity.showingTrackInfo = true;
        audioActivity.infoTask = null;
        audioActivity.showDialog(2);
    }
}
