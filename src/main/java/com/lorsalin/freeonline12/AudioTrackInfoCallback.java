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

    /**
     * Dialog 3 is removed and the lookup task released first, so a later lookup starts fresh. A
     * null trackInfo still opens dialog 2, with artist, album and year left blank.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        audioActivity.removeDialog(3);
        audioActivity.releaseTrackInfoTask();

        audioActivity.trackInfoTitle = item.getTitle();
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

        // Every field is assigned before showingTrackInfo is raised and dialog 2 is requested.
        audioActivity.releaseTrackInfoDialog();
        audioActivity.showingTrackInfo = true;
        audioActivity.releaseTrackInfoScrollY();
        audioActivity.showDialog(2);
    }
}
