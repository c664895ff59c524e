/*
 * Fills the activity's track info fields from a lookup result for one playlist item, then opens
 * dialog 2 to show them.
 */
package com.lorsalin.freeonline12;

final class DetailsLoadCallback implements TrackInfoListener3
{
	final Audio71402 activity;
	final AudioItem item;

	DetailsLoadCallback( final Audio71402 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo( final TrackInfo trackInfo )
	{
		activity.removeDialog( 3 );
		Audio71402.clearPendingTrackInfo( activity );

		activity.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with artist, album and year left empty.
		if( trackInfo != null )
		{
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio71402.resetTrackInfoScroll( activity );

		activity.showingTrackInfo = true;
		// Once the task reference is cleared, LoadCancelListener4 finds no task and skips its
		// cleanup.
		Audio71402.clearTrackInfoTask( activity );
		activity.showDialog( 2 );
	}
}
