/*
 * Opens dialog 2 showing only the item's own title and description, after clearing any pending
 * lookup state.
 */
package com.lorsalin.freeonline12;

/**
 * Display track info without looking it up.
 *
 */
final class ShowTrackDetailsRunnable implements Runnable
{
	final Audio71402 activity;
	final AudioItem item;

	ShowTrackDetailsRunnable( final Audio71402 activity, final AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		activity.removeDialog( 3 );
		Audio71402.clearPendingTrackInfo( activity );
		Audio71402.clearTrackInfoTask( activity );

		activity.trackInfoTitle = item.getTitle();
		// Artist, album, year and stream text are all emptied, so nothing from an earlier item
		// carries into the dialog.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		Audio71402.resetTrackInfoScroll( activity );

		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	}
}
