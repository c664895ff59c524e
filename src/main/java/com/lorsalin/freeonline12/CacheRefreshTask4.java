/*
 * Checks each entry of the player's playlist against its record in the audio cache service, on a
 * background thread. Available records lose their mark under the rule below. When a playback
 * service is bound, QUEUED records may start downloading, stale PLAYING or STREAMING marks become
 * STOPPED, and the current item takes STREAMING, PLAYING or PAUSED from the live service.
 * doInBackground returns whether any record changed, and onPostExecute then has the list adapter
 * redraw; both loops stop early once the task is cancelled.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
    /**
     * No constructor sets this field, so it must be assigned before the task runs.
     */
    Audio71438 player;

    protected final Object doInBackground(Object params[]) {
        int i = 0;
        boolean changed = false;
        if(player.playlist == null || player.audioCacheService == null) {
            if(player.playlist != null) {
                AudioCacheService service = player.audioCacheService;
            }
            i = 0;
        } else {
            // With caching on, only entries not in use lose their available mark. With it
            // off, every available entry does.
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            // Without a playback service no item can be current, so only the available marks are
            // checked.
            if(player.audioService == null) {
                for(int j = player.playlist.size(); i < j && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if(item != null) {
                        String key = item.getKey();
                        if(player.audioCacheService.contains(key)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(key);
                            if(cacheItem.isAvailable()) {
                                boolean clear = false;
                                if(cacheEnabled) {
                                    if(!player.isCachedFileAvailable(key))
                                        clear = true;
                                } else {
                                    clear = true;
                                }
                                if(clear) {
                                    player.audioCacheService.setAvailable(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }

            } else {
                // Current-item checks count only when the player's playlist matches the service's;
                // otherwise currentItem is AudioItem.empty().
                boolean isCurrentPlaylist = player.playlist.matches(player.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int k = 0;
                int l = player.playlist.size();
                while(k < l && !isCancelled()) {
                    AudioItem item = player.playlist.getItem(k);
                    if(item != null) {
                        String key = item.getKey();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if(player.audioCacheService.contains(key)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(key);
                            if(cacheItem.isAvailable()) {
                                boolean clear = false;
                                if(cacheEnabled) {
                                    if(!player.isCachedFileAvailable(key))
                                        clear = true;
                                } else {
                                    clear = true;
                                }
                                if(clear) {
                                    player.audioCacheService.setAvailable(key, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Queued entries download only when queue downloading is on and the
                            // item is cacheable and not local.
                            if(autoCacheEnabled && state == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getSource().isLocal())
                                	player.audioCacheService.download(item.getKey(), false, false);
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!isCurrentPlaylist || !isCurrentItem)) {
                                // A record still marked PLAYING or STREAMING that is not the
                                // service's current item is reset to STOPPED.
                                player.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's record is then set from the live service: STREAMING
                        // or PLAYING while playing, PAUSED while paused, untouched otherwise. This
                        // runs whether or not contains(key) was true.
                        if(isCurrentPlaylist && isCurrentItem)
	                        if(player.audioService.isPlaying())
	                        	if(player.audioService.isStreaming()) {
		                            player.audioCacheService.setStatus(key, CacheState.STREAMING);
			                        changed = true;
	                        	} else {
			                        player.audioCacheService.setStatus(key, CacheState.PLAYING);
			                        changed = true;
	                        	}
                            else if(player.audioService.isPaused()) {
                            	player.audioCacheService.setStatus(key, CacheState.PAUSED);
                            	changed = true;
                            }
                    }
                    k++;
                }

            }
        }
        // Boxed so that the Object result can carry the flag to onPostExecute.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task or an unchanged cache leaves the list as it is; otherwise the adapter
        // is told that its data changed.
        if(!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

}
