package com.lorsalin.freeonline12;

/**
 * Opens the track info dialog showing only title and description. Every other field is set to
 * empty.
 */
final class ResetStateRunnable implements Runnable
{
	private final Audio71395 player;
	private final AudioItem item;


	//
	// PUBLIC
	//

	public ResetStateRunnable( Audio71395 player, AudioItem item )
	{
		this.player = player;
		this.item = item;
	}


	//
	// IMPLEMENTS Runnable
	//

	public void run()
	{
		player.removeDialog( 3 );


		Audio71395.clearCurrentTask(player);

		Audio71395.clearTrackInfoItem(player);


		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoShoutcast = "";
		player.trackInfoUrl = item.getDescription();

		Audio71395.resetTrackInfoScrollY(player);

		player.showingTrackInfo = true;

		player.showDialog( 2 );
	}
}
