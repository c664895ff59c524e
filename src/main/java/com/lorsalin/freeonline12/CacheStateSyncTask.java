package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that lines up each track's cache state with the services. It returns Boolean
 * true when the list needs redrawing.
 */
final class CacheStateSyncTask extends AsyncTask
{
	Audio71395 player;


	//
	// IMPLEMENTS AsyncTask
	//

	protected Object doInBackground( Object[] unused )
	{
		// Synchronizes the cache states of the playlist's tracks with the player state.

		boolean dirty = false;


		// Nothing to do without playlist or cache service.
		if ( player.playlist == null || player.cacheService == null )
		{
			// Returning false keeps onPostExecute from touching the list.
			return new Boolean( dirty );
		}

		// Settings are read once, so every track in this pass is judged by the same values.
		boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
		boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();


		// Traverse playlist.

		if ( player.audioService != null )
		{
			// Get current player state for this playlist.
			boolean samePlaylist = player.playlist.matches( player.audioService.getPlaylist() );

			// Only if matching we are also interested in item's state.
			AudioItem activeItem = ( samePlaylist ) ? player.audioService.getCurrentItem() : AudioItem.empty();

			// The size is read once. The loop also stops on cancellation, and changes already made
			// are kept.
			int count = player.playlist.size();

			// Traverse playlist.
			for ( int trackIndex = 0; ( trackIndex < count ) && !isCancelled(); trackIndex++ )
			{
				AudioItem item = player.playlist.getItem( trackIndex );

				if ( item == null )
				{
					continue;
				}

				String itemId = item.getKey();

				// currentTrack is only used together with samePlaylist, so a match against the
				// empty item has no effect.
				boolean currentTrack = item.isSameAs( activeItem );


				// If currently cached we might want to clear it now.

				if ( player.cacheService.contains( itemId ) == true )
				{
					CacheItem cacheItem = player.cacheService.getItem( itemId );


					// Cleanup...

					if ( ( cacheItem.isAvailable() == true ) && ( cacheEnabled == false || Audio71395.isCached( player, itemId ) == false ) )
					{
						// Reached unless caching is on and the track is protected. Only those
						// tracks keep offline availability.
						player.cacheService.setAvailable( itemId, false );

						// Mark UI dirty.
						dirty = true;
					}


					CacheState cacheState = cacheItem.getState();

					// Queued items are downloaded only while queue scanning is on. Local or
					// non-cacheable sources stay queued.
					if ( autoCacheEnabled == true && cacheState == CacheState.QUEUED )
					{
						// Download enqueued item if available and allowed.
						if ( item.isCacheable() == true && item.getSource().isLocal() != true )
						{
							player.cacheService.download( item.getKey(), false, false );
						}
					}
					else if ( ( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING ) &&
						( samePlaylist == false || currentTrack == false ) )
					{
						// Correct states of tracks marked as PLAYING or STREAMING but which are in fact not
						// being played.
						player.cacheService.setStatus( itemId, CacheState.STOPPED );

						// Mark UI dirty.
						dirty = true;
					}
				}


				// Update current item.

				if ( samePlaylist == true && currentTrack == true )
				{
					// The current track's state is written on every pass, so dirty is set even
					// when nothing really changed.
					if ( player.audioService.isPlaying() == true )
					{
						if ( player.audioService.isStreaming() == true )
						{
							player.cacheService.setStatus( itemId, CacheState.STREAMING );

							// Mark UI dirty.
							dirty = true;
						}
						else
						{
							player.cacheService.setStatus( itemId, CacheState.PLAYING );

							// Mark UI dirty.
							dirty = true;
						}
					}
					else if ( player.audioService.isPaused() == true )
					{
						player.cacheService.setStatus( itemId, CacheState.PAUSED );

						// Mark UI dirty.
						dirty = true;
					}
				}
			}
		}
		else
		{
			// Without the player service only offline availability is cleared. Play states are
			// left as they are.
			int count = player.playlist.size();

			// Traverse playlist.
			for ( int index = 0; ( index < count ) && !isCancelled(); index++ )
			{
				AudioItem item = player.playlist.getItem( index );

				if ( item == null )
				{
					continue;
				}

				String itemId = item.getKey();


				// If currently cached we might want to clear it now.

				if ( player.cacheService.contains( itemId ) == true )
				{
					CacheItem cacheItem = player.cacheService.getItem( itemId );

					if ( cacheItem.isAvailable() ) // means it is available offline
					{
						// Should we keep it anyway?

						if ( ( cacheEnabled == false || Audio71395.isCached( player, itemId ) == false ) )
						{
							player.cacheService.setAvailable( itemId, false );

							// Mark UI dirty.
							dirty = true;
						}
					}
				}
			}
		}


		return new Boolean( dirty );
	}


	//
	// IMPLEMENTS AsyncTask -- TO DO ON MAIN UI THREAD
	//

	protected void onCancelled()
	{
		// DUMMY
	}

	/**
	 * Runs on the UI thread, which is why the adapter is notified here and not in doInBackground.
	 */
	protected void onPostExecute( Object result ) // UI thread
	{
		Boolean dirty = (Boolean)result;


		if ( isCancelled() == false && dirty == true )
		{
			// Mark list dirty.
			BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if ( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
