package com.lorsalin.freeonline12;

/**
 * Opens the info dialog with only the title and description; every other field is blank.
 */
final class ResetPlaybackTask71431 implements Runnable {
    final Audio71431 activity;
    final AudioItem item;

    ResetPlaybackTask71431(Audio71431 a, AudioItem i) {
        activity = a;
        item = i;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio71431.LOADING_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        // Clears the task like the other result paths, so it never outlives the wait.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio71431.TRACK_INFO_DIALOG);
    }
}
