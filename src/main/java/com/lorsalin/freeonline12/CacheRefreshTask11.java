package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * {@link AsyncTask} used by {@link Audio71390} to bring the {@link AudioCacheService}
 * states of the playlist items up to date on a background thread, refreshing the list
 * when any of them changed.
 * @see AudioCacheService
 * @see Audio71390
 */
@SuppressWarnings("rawtypes")
final class CacheRefreshTask11 extends AsyncTask {
	/**
	 * Runs off the UI thread and returns whether any cache entry changed; a cancel stops the loop
	 * between items.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean updateRequired = false;
		// Without a playlist or cache service nothing changes and false is returned.
		if (audio.playlist != null && audio.cacheService != null) {
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
    		if (audio.audioService != null) {
    			boolean playlistPlaying = audio.playlist.hasSameOrder(
    					audio.audioService.getPlaylist());
    			// With another playlist playing, currentItem is the empty item, so no entry here
    			// counts as playing.
    			AudioItem currentItem = playlistPlaying ?
    					audio.audioService.getCurrentItem() :
    						AudioItem.empty();
    			int playlistSize = audio.playlist.size();
    			for (int index = 0; index < playlistSize && !isCancelled();
    					index++) {
    				AudioItem item = audio.playlist.getItem(index);
    				if (item != null) {
    					String key = item.getKey();
    					boolean playing = item.isSameAs(currentItem);
    					if (audio.cacheService.contains(key)) {
    						CacheItem cacheItem = audio.cacheService
    								.getItem(key);
    						// Availability is cleared for every cached entry, except the currently
    						// playing one when cacheEnabled is set.
    						if (cacheItem.isAvailable() &&
    								(!cacheEnabled ||
    										!audio.isCached(
    												key))) {
    							audio.cacheService.setAvailable(key,
    									false);
    							updateRequired = true;
    						}
    						CacheState state = cacheItem.getState();
    						// With autoCacheEnabled, queued entries not local are downloaded;
    						// otherwise a PLAYING or STREAMING mark becomes STOPPED on any entry
    						// that is not this playlist's current track.
    						if (autoCacheEnabled &&
    								state == CacheState.QUEUED) {
    							if (item.isCacheable() &&
    									!item.getSource()
    											.isLocal()) {
    								// Starting a download does not set updateRequired, so the list
    								// is not refreshed for it.
    								audio.cacheService.download(
    										item.getKey(),
    										false, false);
    							}
    						} else if ((state == CacheState.PLAYING ||
    								state == CacheState.STREAMING) &&
    								(!playlistPlaying ||
    								 !playing)) {
    							audio.cacheService.setStatus(
    									key,
    									CacheState.STOPPED);
    							updateRequired = true;
    						}
    					}
    					// The current track's state comes from the service even when the key was
    					// not cached; a track neither playing nor paused keeps its state.
    					if (playlistPlaying && playing) {
    						if (audio.audioService.isPlaying()) {
    							if (audio.audioService.isStreaming()) {
    								audio.cacheService.setStatus(key,
    									CacheState.STREAMING);
    								updateRequired = true;
    							} else {
    								audio.cacheService.setStatus(key,
    									CacheState.PLAYING);
    								updateRequired = true;
    							}
    						} else if (audio.audioService.isPaused()) {
    							audio.cacheService.setStatus(key,
    								CacheState.PAUSED);
    							updateRequired = true;
    						}
    					}
    				}
    			}
    		} else {
                // Without the audio service only availability is cleared; play states are left
                // alone.
                int playlistSize = audio.playlist.size();
                for (int index = 0; index < playlistSize && !isCancelled();
                		index++) {
                    AudioItem item = audio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getKey();
                        if (audio.cacheService.contains(key)) {
                            CacheItem cacheItem = audio.cacheService.getItem(
                            		key);
                            if (cacheItem.isAvailable()
                                    && (!cacheEnabled || !audio.isCached(
                                    		key))) {
                                audio.cacheService.setAvailable(key, false);
                                updateRequired = true;
                            }
                        }
                    }
                }
    		}
        }
		// Boxed because the raw AsyncTask returns Object; onPostExecute unboxes it.
		return new Boolean(updateRequired);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		Boolean update = (Boolean)result;
		// A cancelled task never refreshes the list, even if entries changed.
		if (!isCancelled() && update.booleanValue()) {
			// Update the UI to show the changed cache states
			BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onCancelled() {
		// Intentionally blank
	}
	
	Audio71390 audio;
}
