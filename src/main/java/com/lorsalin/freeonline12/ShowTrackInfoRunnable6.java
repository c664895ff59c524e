package com.lorsalin.freeonline12;

/**
 * Shows dialog 2 with only the item's title and URL, without loading further details.
 */
final class ShowTrackInfoRunnable6 implements Runnable {

    final AudioItem item;
    final Audio71389 activity;

    ShowTrackInfoRunnable6(Audio71389 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);

        Audio71389.clearTrackInfo(activity);
        // Unlike the callbacks, this path resets state before the fields are filled.
        Audio71389.resetTrackInfoState(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        Audio71389.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
