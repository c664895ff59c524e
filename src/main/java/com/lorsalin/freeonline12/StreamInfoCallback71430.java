/*
 * Fills the activity's track-info fields from stream metadata, then removes dialog 3 and shows
 * dialog 2. With usable metadata, the current song is added to the title and a status block is
 * built from the online state, listener counts and bitrate. Without it, only the item title is
 * kept. Artist, album and year are blanked in every case.
 */
package com.lorsalin.freeonline12;

final class StreamInfoCallback71430 implements StreamInfoListener3
{
    final Audio71430 audio;
    final AudioItem item;

    StreamInfoCallback71430(Audio71430 a, AudioItem i)
    {
        this.audio = a;
        this.item = i;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata)
    {
        this.audio.removeDialog(3);
        this.audio.pendingTrackItem = null;

        // Both null and the empty() instance take the title-only branch.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            // The platform separator joins the parts: a title, a blank line, then the song, e.g.
            // "Station\n\nSong".
            String separator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0)
            {
                this.audio.trackInfoTitle = this.item.getTitle();
                this.audio.trackInfoTitle += separator;
                this.audio.trackInfoTitle += separator;
                this.audio.trackInfoTitle += metadata.getSongTitle();
            }
            else
            {
                this.audio.trackInfoTitle = this.item.getTitle();
            }

            this.audio.trackInfoShoutcast = "";

            int statusCode = metadata.getStatus();

            // Any non-zero status reads as online; zero reads as offline.
            this.audio.trackInfoShoutcast += (statusCode != 0) ?
                this.audio.getString(R.string.metadata_status_online) :
                this.audio.getString(R.string.metadata_status_offline);

            this.audio.trackInfoShoutcast += separator;

            // One line each, in this order: status, current and unique listeners, peak, max,
            // bitrate, with no trailing separator.
            this.audio.trackInfoShoutcast += this.audio.getString(
                R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());

            this.audio.trackInfoShoutcast += separator;

            this.audio.trackInfoShoutcast += this.audio.getString(
                R.string.metadata_peak_listeners, metadata.getPeakListeners());

            this.audio.trackInfoShoutcast += separator;

            this.audio.trackInfoShoutcast += this.audio.getString(
                R.string.metadata_max_listeners, metadata.getMaxListeners());

            this.audio.trackInfoShoutcast += separator;

            this.audio.trackInfoShoutcast += this.audio.getString(
                R.string.metadata_bitrate, metadata.getBitrate());
        }
        else
        {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }

        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";

        this.audio.trackInfoDescription = this.item.getDescription();

        this.audio.trackInfoScrollY = 0;

        this.audio.showingTrackInfo = true;
        // Clearing the task reference marks the lookup as finished before the dialog opens.
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
