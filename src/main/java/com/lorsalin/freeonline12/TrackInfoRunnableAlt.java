/*
 * On the Audio71417 activity, removes dialog 3 and clears infoTask and the pending item. It then
 * fills only the title and description from the item and shows dialog 2.
 */
package com.lorsalin.freeonline12;

final class TrackInfoRunnableAlt implements Runnable {
    final Audio71417 audio;
    final AudioItem item;

    TrackInfoRunnableAlt(Audio71417 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.infoTask = null;

        audio.trackInfoItem = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        // The scroll position restarts at 0, and the flag is set just before dialog 2 is shown.
        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
