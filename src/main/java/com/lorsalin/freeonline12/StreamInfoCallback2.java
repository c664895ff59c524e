/*
 * Builds the track-info content for a stream once its metadata arrives. The title gains the
 * current song, and a status block lists online state, listener counts and bitrate. Without
 * metadata only the item's title is used. It then clears the task and opens dialog 2.
 */
package com.lorsalin.freeonline12;

// Shows track info once stream metadata retrieval has finished
final class StreamInfoCallback2 implements StreamInfoListener3 {
    final Audio71451 activity;
    final AudioItem trackItem;
    
    StreamInfoCallback2(Audio71451 activity, AudioItem item) {
        this.activity = activity;
        this.trackItem = item;
    }
    
    @Override
    public final void onStreamInfo(StreamMetadata streamMetadata) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        
        // A null result and StreamMetadata.empty() are both treated as no metadata, leaving the
        // status block empty.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = trackItem.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            // Two separators leave a blank line between the item title and the song. For example,
            // title T and song S give T, a blank line, then S.
            String newLine = System.getProperty("line.separator");
            
            if (streamMetadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = trackItem.getTitle() + newLine + newLine + streamMetadata.getSongTitle();
            } else {
                activity.trackInfoTitle = trackItem.getTitle();
            }
            
            // A nonzero status shows as online and zero as offline.
            String onlineStatus = (streamMetadata.getStatus() != 0) ? 
                activity.getString(R.string.metadata_status_online) : 
                activity.getString(R.string.metadata_status_offline);
                
            // The block has five lines: status, current and unique listeners, peak, maximum and
            // bitrate. Each comes from a format resource with integer arguments.
            activity.trackInfoShoutcast = onlineStatus
                + newLine + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners()))
                + newLine + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()))
                + newLine + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()))
                + newLine + activity.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
        }
        
        // Artist, album and year are always blank for streams.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = trackItem.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The task is cleared last, just before the dialog opens.
        activity.trackInfoTask = null;
        activity.showDialog(2);
    }
}
