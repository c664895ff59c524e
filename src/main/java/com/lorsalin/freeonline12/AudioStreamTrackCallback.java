/*
 * Takes the track metadata looked up for an item, removes dialog 3, clears the pending item, fills
 * the Audio71448 track info fields and shows dialog 2. Artist, album and year come from the
 * metadata when it is present. The title and description always come from the item, and the
 * shoutcast field is blanked.
 */
package com.lorsalin.freeonline12;

/**
 * <p>Callback that updates the UI when track metadata has been looked up.</p>
 */
final class AudioStreamTrackCallback implements TrackInfoListener3 {

    final Audio71448 audioActivity;
    final AudioItem item;

    AudioStreamTrackCallback(Audio71448 audioActivity, AudioItem itemInfo) {
        this.audioActivity = audioActivity;
        this.item = itemInfo;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audioActivity.removeDialog(3);
        audioActivity.pendingTrackInfoItem = null;

        audioActivity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            audioActivity.trackInfoArtist = trackInfo.getArtist();
            audioActivity.trackInfoAlbum = trackInfo.getAlbum();
            audioActivity.trackInfoYear = trackInfo.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();

        audioActivity.trackInfoScrollY = 0;
        audioActivity.showingTrackInfo = true;
        // The task is cleared only after every field is set, just before dialog 2 is shown.
        audioActivity.trackInfoTask = null;
        audioActivity.showDialog(2);
    }
}
