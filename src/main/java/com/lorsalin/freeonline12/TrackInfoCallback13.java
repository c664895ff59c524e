/*
 * Receives track info for one item, removes dialog 3, calls clearCurrentTask, fills the player's
 * track info fields and opens dialog 2. Title and description come from the item; artist, album
 * and year come from the info, or are emptied when it is null.
 */
package com.lorsalin.freeonline12;

final class TrackInfoCallback13 implements TrackInfoListener3
{
	private final Audio71395 player;
	private final AudioItem item;


	//
	// PUBLIC
	//

	public TrackInfoCallback13( Audio71395 player, AudioItem item )
	{
		this.player = player;
		this.item = item;
	}


	//
	// IMPLEMENTS TrackInfoListener3
	//

	public void onTrackInfo( TrackInfo info )
	{
		player.removeDialog( 3 );


		Audio71395.clearCurrentTask(player);


		player.trackInfoTitle = item.getTitle();


		if ( info != null )
		{
			player.trackInfoArtist = info.getArtist();
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
		}
		else
		{
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}


		player.trackInfoShoutcast = "";


		player.trackInfoUrl = item.getDescription();

		Audio71395.resetTrackInfoScrollY(player);

		player.showingTrackInfo = true;

		Audio71395.clearTrackInfoItem(player);

		player.showDialog( 2 );
	}
}
