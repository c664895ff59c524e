/*
 * Turns stream metadata for one item into the activity's track info fields and opens dialog 2; the
 * metadata text goes to trackInfoShoutcast.
 */
package com.lorsalin.freeonline12;

final class StreamInfoCallback7 implements StreamInfoListener3
{
	final Audio71402 activity;
	final AudioItem item;

	StreamInfoCallback7( final Audio71402 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onStreamInfo( StreamMetadata metadata )
	{
		activity.removeDialog( 3 );
		Audio71402.clearPendingTrackInfo( activity );
		
		// Null and the shared empty instance, compared by reference, both fall back to the bare
		// item title and an empty stream text.
		if( metadata != null && metadata != StreamMetadata.empty() )
		{
			final String NEWLINE = System.getProperty( "line.separator" );
			
			final String streamTitle = metadata.getSongTitle();
			// With item title A and song title B the result is A, two line separators, then B; an
			// empty song title leaves just A.
			if( streamTitle.length() > 0 )
			{
				// There is a current song title
				
				activity.trackInfoTitle = item.getTitle()
					+ NEWLINE + NEWLINE
					+ streamTitle;
			}
			else activity.trackInfoTitle = item.getTitle();
			
			// Online, current listeners, peak listeners, max listeners, bitrate
			
			final StringBuilder b = new StringBuilder();
			
			// Is the stream online?
			
			b.append( metadata.getStatus() != 0 ?
				activity.getString( R.string.metadata_status_online )
				: activity.getString( R.string.metadata_status_offline )
				);
			
			// Current listeners
			
			b.append( NEWLINE );
			// The block gets five lines: online or offline from a non-zero status, current with
			// unique listeners, peak, max and bitrate; separators go between lines, never at the
			// end.
			b.append( activity.getString(
				R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners() ) );
			
			// Peak listeners
			
			b.append( NEWLINE );
			b.append( activity.getString(
				R.string.metadata_peak_listeners, metadata.getPeakListeners() ) );
			
			// Max listeners
			
			b.append( NEWLINE );
			b.append( activity.getString(
				R.string.metadata_max_listeners, metadata.getMaxListeners() ) );
			
			// Bitrate
			
			b.append( NEWLINE );
			b.append( activity.getString(
				R.string.metadata_bitrate, metadata.getBitrate() ) );
			
			activity.trackInfoShoutcast = b.toString(); 
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always emptied here.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		
		Audio71402.resetTrackInfoScroll( activity );
		
		activity.showingTrackInfo = true;
		Audio71402.clearTrackInfoTask( activity );
		activity.showDialog( 2 );
	}
}
