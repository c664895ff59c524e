/*
 * Turns stream metadata for one item into the Audio71439 track-info fields, removes the loading
 * dialog and opens the track info dialog. The title joins the item title and the song title, and
 * the shoutcast text lists status, listener counts and bitrate, one per line.
 */
package com.lorsalin.freeonline12;

final class MetadataLoadedListener implements StreamInfoListener3 {
    final Audio71439 player;
    final AudioItem item;

    MetadataLoadedListener(Audio71439 audio71439, AudioItem audioitem) {
        player = audio71439;
        item = audioitem;
    }

    public final void onStreamInfo(StreamMetadata streammetadata) {
        player.removeDialog(Audio71439.LOADING_TRACK_INFO_DIALOG);
        player.trackInfoItem = null;
        // Null and the shared empty instance both count as missing, which leaves only the item
        // title and an empty shoutcast text. The check is by identity, so any other metadata
        // object is formatted.
        if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");
            // Item title "Radio" with song "Song" gives "Radio", two line separators, then "Song";
            // an empty song title keeps just "Radio".
            if (streammetadata.getSongTitle().length() > 0) {
                player.trackInfoTitle = new StringBuilder().append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            } else {
                player.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online.
            player.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline)).append(s).append(player.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
            })).append(s).append(player.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getPeakListeners())
            })).append(s).append(player.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(streammetadata.getMaxListeners())
            })).append(s).append(player.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(streammetadata.getBitrate())
            })).toString();
        } else {
            player.trackInfoTitle = item.getTitle();
            player.trackInfoShoutcast = "";
        }
        // Stream metadata carries no artist, album or year, so these are always emptied.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog(Audio71439.TRACK_INFO_DIALOG);
    }
}
