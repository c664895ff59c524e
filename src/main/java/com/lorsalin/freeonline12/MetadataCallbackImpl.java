/*
 * Applies a stream metadata result for one item to the player: removes dialog 3, calls
 * clearCurrentTask, sets title, status text and description, empties artist, album and year,
 * resets the scroll offset, sets showingTrackInfo, calls clearTrackInfoItem and opens dialog 2.
 */
package com.lorsalin.freeonline12;

final class MetadataCallbackImpl implements StreamInfoListener3
{
	private final Audio71396 player;
	private final AudioItem item;


	//
	// PUBLIC
	//

	public MetadataCallbackImpl( Audio71396 player, AudioItem item )
	{
		this.player = player;
		this.item = item;
	}


	//
	// IMPLEMENTS StreamInfoListener3
	//

	public void onStreamInfo( StreamMetadata info )
	{
		player.removeDialog( 3 );

		Audio71396.clearCurrentTask(player);


		final String separator = System.getProperty( "line.separator" );


		// Null or the shared empty instance falls back to the item's title and an empty status
		// text.
		if ( info != null && info != StreamMetadata.empty() )
		{
			// With item title A and song title B, the result is A, a blank line, then B.
			if ( info.getSongTitle().length() > 0 )
			{
				// Append the stream's song title.
				player.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			}
			else
			{
				player.trackInfoTitle = item.getTitle();
			}

			player.trackInfoShoutcast = ( (info.getStatus() != 0 ) ? player.getString( R.string.metadata_status_online ) : player.getString( R.string.metadata_status_offline ) ) + separator +
					player.getString( R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners() ) + separator +
					player.getString( R.string.metadata_peak_listeners, info.getPeakListeners() ) + separator +
					player.getString( R.string.metadata_max_listeners, info.getMaxListeners() ) + separator +
					player.getString( R.string.metadata_bitrate, info.getBitrate() );
		}
		else
		{
			player.trackInfoTitle = item.getTitle();
			player.trackInfoShoutcast = "";
		}


		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";

		player.trackInfoDescription = item.getDescription();

		Audio71396.resetTrackInfoScrollY(player);

		player.showingTrackInfo = true;

		Audio71396.clearTrackInfoItem(player);

		player.showDialog( 2 );
	}
}
