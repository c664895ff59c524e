/*
 * Receives stream metadata for an item, closes dialog 3, fills the activity's track-info fields
 * from the item and the metadata, and opens dialog 2. It clears trackInfoTask and
 * pendingTrackInfoItem, so a later cancel through CancelTaskListener71401 finds no task and does
 * nothing.
 */
package com.lorsalin.freeonline12;

final class StreamInfoCallback6
    implements StreamInfoListener3
{
    private final Audio71401 activity;
    private final AudioItem item;

    StreamInfoCallback6(final Audio71401 activity,
                                final AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata)
    {
        activity.removeDialog(3);

        activity.trackInfoTask = null;
        // The empty check compares references, so only null or the shared empty instance takes
        // this branch; the item title is used alone and the stream text is blank.
        if (metadata == null || metadata == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else
        {
            final String nl = System.getProperty("line.separator");
            // A song title goes under the item title after one blank line, e.g. item "Radio" and
            // song "Tune" give Radio, an empty line, then Tune.
            if (metadata.getSongTitle().length() > 0)
            {
                activity.trackInfoTitle =
                    new StringBuilder()
                        .append(item.getTitle())
                        .append(nl)
                        .append(nl)
                        .append(metadata.getSongTitle())
                        .toString();
            }
            else
            {
                activity.trackInfoTitle = item.getTitle();
            }
            
            // Five lines joined by the line separator with none after the last: online or offline
            // by whether the status is nonzero, current and unique listeners, peak, maximum and
            // bitrate, each formatted from a string resource.
            activity.trackInfoShoutcast = 
                new StringBuilder()
                    .append(
                        metadata.getStatus()
                            != 0 
                                ? activity.getString(R.string.metadata_status_online)
                                : activity.getString(R.string.metadata_status_offline))
                    .append(nl)
                    .append(
                        activity.getString(R.string.metadata_current_listeners,
                                           Integer.valueOf(metadata.getCurrentListeners()),
                                           Integer.valueOf(metadata.getUniqueListeners())))
                    .append(nl)
                    .append(
                        activity.getString(R.string.metadata_peak_listeners,
                                           Integer.valueOf(metadata.getPeakListeners())))
                    .append(nl)
                    .append(
                        activity.getString(R.string.metadata_max_listeners,
                                           Integer.valueOf(metadata.getMaxListeners())))
                    .append(nl)
                    .append(
                        activity.getString(R.string.metadata_bitrate,
                                           Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        // These are reset on both branches, so no artist, album or year from an earlier track
        // shows in the stream dialog.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Cleared before showDialog, so the request is no longer pending once the dialog is up.
        activity.pendingTrackInfoItem = null;
        
        activity.showDialog(2);
    }

}
