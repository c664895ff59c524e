/*
 * Fills the Audio71385 track-info dialog from a tag lookup for one item and shows it, after the
 * loading dialog is removed and itemLoadTask is cleared. The scroll is reset and showingTrackInfo
 * is set before showDialog.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback8 implements TrackInfoListener3 {
    final AudioItem item;
    final Audio71385 audio;

    TrackInfoCallback8(Audio71385 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override // com.lorsalin.freeonline12.TrackInfoListener3
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(Audio71385.DLG_REMOTE_TRACK_INFO);
        this.audio.itemLoadTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // With null trackInfo, artist, album and year are empty. Title and description always come
        // from the item.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Server text is always blanked, so a previous stream lookup's summary never carries into
        // this dialog.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // trackInfoItem is cleared before showDialog, as in the other success paths.
        this.audio.trackInfoItem = null;
        this.audio.showDialog(Audio71385.DLG_TRACK_INFO);
    }
}
