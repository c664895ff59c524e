/*
 * Runs a background pass that reconciles cache-entry state with the playlist and the playback
 * service, then refreshes the list if anything changed. doInBackground walks each playlist item.
 * It marks entries unavailable unless caching is on and isCached passes, starts downloads for
 * queued items when auto-cache is on, and sets the current item's state to streaming, playing or
 * paused. It returns whether any entry changed, and onPostExecute then notifies the adapter. The
 * activity's fields are read and written from the background thread.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheUpdateTask extends AsyncTask<Object, Integer, Object> {

	/**
	 * Must be set before execute, because doInBackground dereferences it without a check.
	 */
	Audio71376 activity;

	protected Object doInBackground(Object[] params) {

		/* Update the current state of any audio items in the playlist
		 * that are being cached or played.
		 */
		boolean isChanged = false;

		// Without a playlist or a cache service the pass changes nothing and reports false.
		if((activity.playlist != null)
				&& (activity.audioCacheService != null)){

			// The preferences are read once per pass, so every item sees the same values.
			final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
			final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
			if(activity.audioService != null){
				// When the service is playing another list, AudioItem.empty() stands in for the
				// current item, and the isCurrentList guards below keep items in this list from
				// being treated as current.
				final boolean isCurrentList = activity.playlist.matches(activity.audioService.getPlaylist());
				final AudioItem currentItem;	// Call the method just once.
				if(isCurrentList){
					currentItem = activity.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				final int listSize = activity.playlist.size();

				// isCancelled is checked on each iteration so a cancelled pass stops early;
				// changes already made stay in place.
				for(int i = 0;(i < listSize) && !isCancelled(); ++i){
					final AudioItem item = activity.playlist.getItem(i);
					if(item != null){
						final String key = item.getKey();
						final boolean isMatchingItem = item.isSameAs(currentItem);
						if(activity.audioCacheService.contains(key)){
							final CacheItem cacheItem = activity.audioCacheService.getItem(key);
							// Cache-only items are marked unavailable unless caching is on
							// and the isCached check passes.
							if(cacheItem.isAvailable()
									&& !(cacheEnabled
									&& activity.isCached(key))){
								// Example: with caching disabled, an available entry becomes
								// unavailable whatever isCached returns.
								activity.audioCacheService.setAvailable(key, false);
								isChanged = true;
							}
							final CacheState cacheState = cacheItem.getState();
							// Only queued entries are downloaded, and only for cacheable items
							// whose source is not local.
							if(autoCacheEnabled && (cacheState == CacheState.QUEUED)){
								if(item.isCacheable() && !item.getSource().isLocal()){
									activity.audioCacheService.download(item.getKey(), false, false);
								}
							} else if((cacheState == CacheState.PLAYING) 
									|| (cacheState == CacheState.STREAMING)){
								// A playing or streaming entry that is no longer the service's
								// current item in this list is reset to STOPPED.
								if(!isCurrentList || !isMatchingItem){
									/* The item is no longer the one being played. */
									activity.audioCacheService.setStatus(key,
											CacheState.STOPPED);
									isChanged = true;
								}
							}
						}
						// This runs whether or not the cache contained the key. If the service is
						// neither playing nor paused, the status is left as set above.
						if(isCurrentList && isMatchingItem){
							if(activity.audioService.isPlaying()){
								
								if(activity.audioService.isStreaming()){
									activity.audioCacheService.setStatus(key,
											CacheState.STREAMING);
									isChanged = true;
								} else {
									activity.audioCacheService.setStatus(key,
											CacheState.PLAYING);
									isChanged = true;
								}
							} else if(activity.audioService.isPaused()){
								activity.audioCacheService.setStatus(key,
										CacheState.PAUSED);
								isChanged = true;
							}
						}

					}
				}
			} else {
				// Without the playback service only availability is reconciled; no status is
				// changed.
				final int listSize = activity.playlist.size();
				for(int i = 0;(i < listSize) && !isCancelled(); ++i){
					final AudioItem item = activity.playlist.getItem(i);
					if(item != null){
						final String key = item.getKey();
						if(activity.audioCacheService.contains(key)){
							final CacheItem cacheItem = activity.audioCacheService.getItem(key);
							if(cacheItem.isAvailable()
									&& !(cacheEnabled
									&& activity.isCached(key))){
								activity.audioCacheService.setAvailable(key, false);
								isChanged = true;
							}
						}
					}
				}
			}
		} else {
			if(activity.playlist != null){
				AudioCacheService cacheService = activity.audioCacheService;
			}
		}

		// The boxed result is cast back in onPostExecute.
		return new Boolean(isChanged);
	}

	protected void onPostExecute(Object result) {
		final Boolean isChanged = (Boolean) result;

		// A cancelled task skips the refresh even if entries changed.
		if(!isCancelled() 
				&& isChanged.booleanValue()){
			// The cast below assumes the list adapter is a BaseAdapter.
			final ListAdapter adapter = activity.getListAdapter();
			if(adapter != null){
				((BaseAdapter) adapter).notifyDataSetChanged();
			}

		}
	}

	protected void onCancelled() {
	}

}
