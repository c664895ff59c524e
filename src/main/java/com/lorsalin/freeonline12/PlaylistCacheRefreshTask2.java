package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refresh playlist cache status.
 * 
 * Check the items of the playlist against the AudioCacheService, clear cached entries
 * that are not protected, update the playback state of the cache entries and report
 * whether the list has to be redrawn.
 */
final class PlaylistCacheRefreshTask2 extends AsyncTask
{
	/**
	 * Runs the cache check off the UI thread and returns a Boolean; onPostExecute redraws the list
	 * only when it is true.
	 */
	Audio71402 activity;
	
	protected final void onCancelled()
	{
		
	}
	
	protected final Object doInBackground( final Object[] params )
	{
		boolean refreshNeeded = false;
		if( activity.playlist == null || activity.audioCacheService == null )
		{
			// Nothing to check without a playlist and a cache service
			refreshNeeded = (activity.playlist != null) && (activity.audioCacheService != null);
			return new Boolean( refreshNeeded );
		}
		
		// Preferences are read once per run, so a change during the loop applies on the next run.
		final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
		final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
		
		if( activity.audioService == null )
		{
			// No playback service
			
			final int count = activity.playlist.size();
			int ix = 0;
			
			// Cancellation is checked per item; entries changed before a cancel stay changed.
			while( ix < count && !isCancelled() )
			{
				final AudioItem playlistItem = activity.playlist.getItem( ix );
				// Null playlist slots are skipped.
				if( playlistItem == null )
				{
					++ix;
					continue;
				}
				
				final String url = playlistItem.getUrl();
				if( activity.audioCacheService.contains(url) )
				{
					// This item is in the cache
					
					final CacheItem cacheItem = activity.audioCacheService.getItem(url);
					if( cacheItem.isAvailable() )
					{
						boolean removeItem = true;
						
						// A cached entry is cleared unless caching is on and the URL is
						// kept.
						if( cacheEnabled && Audio71402.isCached(activity, url) )
							removeItem = false;
						
						if( removeItem )
						{
							activity.audioCacheService.setAvailable( url, false );
							refreshNeeded = true;
						}
					}
				}
				
				++ix;
			}
		}
		else
		{
			// Playback service available
			
			final boolean pinPlayingItem = activity.playlist.matches( activity.audioService.getPlaylist() );
			// When the service plays another playlist nothing is pinned, and every PLAYING or
			// STREAMING entry below is reset to STOPPED.
			final AudioItem startItem = pinPlayingItem ? activity.audioService.getCurrentItem() : AudioItem.empty();
			
			final int count = activity.playlist.size();
			int ix = 0;
			
			while( ix < count && !isCancelled() )
			{
				final AudioItem playlistItem = activity.playlist.getItem( ix );
				if( playlistItem == null )
				{
					++ix;
					continue;
				}
				
				final String url = playlistItem.getUrl();
				final boolean ismatch = playlistItem.isSameAs( startItem );
				if( activity.audioCacheService.contains(url) )
				{
					// This item is in the cache
					
					final CacheItem cacheItem = activity.audioCacheService.getItem(url);
					if( cacheItem.isAvailable() )
					{
						boolean removeItem = true;
						
						if( cacheEnabled && Audio71402.isCached(activity, url) )
							removeItem = false;
						
						if( removeItem )
						{
							activity.audioCacheService.setAvailable( url, false );
							refreshNeeded = true;
						}
					}
					
					final CacheState curState = cacheItem.getState();
					if( autoCacheEnabled && curState == CacheState.QUEUED )
					{
						// The cache contains a queued instance
						
						if( playlistItem.isCacheable() && !playlistItem.getSource().isLocal() )
						{
							activity.audioCacheService.download( playlistItem.getUrl(), false, false );
						}
					}
					else if( curState == CacheState.PLAYING || curState == CacheState.STREAMING )
					{
						// Runs before the pin block, so the matched item ends with the service's
						// current state.
						if( !pinPlayingItem || !ismatch )
						{
							activity.audioCacheService.setStatus( url, CacheState.STOPPED );
							refreshNeeded = true;
						}
					}
				}
				
				// Runs even for URLs not in the cache; if the service is neither playing nor
				// paused, the state is left as is.
				if( pinPlayingItem && ismatch )
				{
					if( activity.audioService.isPlaying() )
					{
						if( activity.audioService.isStreaming() )
						{
							activity.audioCacheService.setStatus( url, CacheState.STREAMING );
							refreshNeeded = true;
						}
						else
						{
							activity.audioCacheService.setStatus( url, CacheState.PLAYING );
							refreshNeeded = true;
						}
					}
					else if( activity.audioService.isPaused() )
					{
						activity.audioCacheService.setStatus( url, CacheState.PAUSED );
						refreshNeeded = true;
					}
				}
				
				++ix;
			}
		}
		
		return new Boolean( refreshNeeded );
	}
	
	protected final void onPostExecute( final Object result )
	{
		final Boolean refreshNeeded = (Boolean)result;
		if( !isCancelled() && refreshNeeded.booleanValue() )
		{
			final BaseAdapter activityAdapter = (BaseAdapter)activity.getListAdapter();
			if( activityAdapter != null ) activityAdapter.notifyDataSetChanged();
		}
	}
}
