/*
 * Takes the looked-up track info for an item of Audio71446 and closes the loading dialog. It fills
 * the activity's track-info fields from the item and the result, then shows the track-info dialog.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback5 implements TrackInfoListener3 {

    final Audio71446 activity;
    final AudioItem item;

    TrackInfoCallback5(Audio71446 audio71446, AudioItem audioitem)
    {
        activity = audio71446;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(Audio71446.LOADING_TRACK_INFO_DIALOG);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with only the title and description filled in.
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast text is always blank for this callback, whatever the result holds.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // currentTrackInfoTask is cleared only after every field is filled, just before
        // showDialog.
        activity.currentTrackInfoTask = null;
        activity.showDialog(Audio71446.TRACK_INFO_DIALOG);
    }
}
