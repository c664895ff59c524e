/*
 * Receives stream metadata for an item, removes the waiting dialog 3, fills the activity's track
 * info fields and shows dialog 2. When metadata is present, the title gains the current song and a
 * multi-line status summary is built. Otherwise only the item's title and description are used.
 * Artist, album and year are cleared in both cases.
 */
package com.lorsalin.freeonline12;

final class MetadataCallback implements StreamInfoListener3 {
	final Audio71377 activity;
	final AudioItem item;
	
	MetadataCallback(final Audio71377 activity,
			final AudioItem item){
		this.activity = activity;
		this.item = item;
	}

	public final void onStreamInfo(final StreamMetadata results){
		// Remove the dialog displayed while getting stream information.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		// Set the dialog information.
		if((results != null) && (results != StreamMetadata.empty())){
        	final String lineSeparator = System.getProperty("line.separator");

        	// Example: an item titled "Station" with the song "Tune" gives "Station", two line
        	// separators, then "Tune", so a blank line sits between them.
        	if(results.getSongTitle().length() > 0){
        		activity.trackInfoTitle = item.getTitle()
        				+lineSeparator
        				+lineSeparator
        				+results.getSongTitle();
        	} else {
        		activity.trackInfoTitle = item.getTitle();
        	}
        	StringBuilder builder = new StringBuilder();
        	// Any nonzero status counts as online.
        	if(results.getStatus() != 0){	// ONLINE
        		builder.append(activity.getString(
        				R.string.metadata_status_online));
        	} else {	// OFFLINE
        		builder.append(activity.getString(
        				R.string.metadata_status_offline));
        	}
        	// The line separator goes between stat lines only. getString formats each value into
        	// its resource pattern.
        	builder.append(lineSeparator);
        	builder.append(activity.getString(
        			R.string.metadata_current_listeners, 
        			results.getCurrentListeners(),
        			results.getUniqueListeners()));
        	builder.append(lineSeparator);
        	builder.append(activity.getString(
        			R.string.metadata_peak_listeners,
        			results.getPeakListeners()));
        	builder.append(lineSeparator);
        	builder.append(activity.getString(
        			R.string.metadata_max_listeners,
        			results.getMaxListeners()));
        	builder.append(lineSeparator);
        	builder.append(activity.getString(
        			R.string.metadata_bitrate,
        			results.getBitrate()));
        	activity.trackInfoShoutcast = builder.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDetails = item.getDescription();
		activity.trackInfoScrollY = 0;
		// The flag is set and the pending item cleared before showDialog(2) displays the fields.
		activity.trackInfoDialogShown = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
