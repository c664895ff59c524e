package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that syncs each playlist item's cache entry with playback. It returns true only
 * if something changed, so the list is redrawn only then.
 */
final class CacheRefreshTask4 extends AsyncTask {
    Audio71438 player;

    protected final Object doInBackground(Object aobj[]) {
        int i = 0;
        boolean flag = false;
        // Without a playlist or a bound cache service, nothing is touched and false is returned.
        if(player.playlist == null || player.audioCacheService == null) {
            if(player.playlist != null) {
                AudioCacheService service = player.audioCacheService;
            }
            i = 0;
        } else {
            // With delete-unused on, only entries not in use lose their available mark. With it
            // off, every available entry does.
            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            // With no playback service there is no current track, so only the available marks are
            // updated.
            if(player.audioService == null) {
                for(int j = player.playlist.size(); i < j && !isCancelled(); i++) {
                    AudioItem audioitem = player.playlist.getItem(i);
                    if(audioitem != null) {
                        String s = audioitem.getKey();
                        if(player.audioCacheService.contains(s)) {
                            CacheItem cacheitem = player.audioCacheService.getItem(s);
                            if(cacheitem.isAvailable()) {
                                boolean flag6 = false;
                                if(cacheEnabled) {
                                    if(!player.isCachedFileAvailable(s))
                                        flag6 = true;
                                } else {
                                    flag6 = true;
                                }
                                if(flag6) {
                                    player.audioCacheService.setAvailable(s, false);
                                    flag = true;
                                }
                            }
                        }
                    }
                }

            } else {
                // Current-track states apply only when this playlist is the one the service holds.
                // Otherwise items are compared against AudioItem.empty().
                boolean flag3 = player.playlist.matches(player.audioService.getPlaylist());
                AudioItem audioitem1 = flag3 ? player.audioService.getCurrentItem() : AudioItem.empty();
                int k = 0;
                int l = player.playlist.size();
                // Cancellation is checked per item, so later items may stay unchanged. A cancelled
                // result is never used.
                while(k < l && !isCancelled()) {
                    AudioItem audioitem2 = player.playlist.getItem(k);
                    if(audioitem2 != null) {
                        String s1 = audioitem2.getKey();
                        boolean flag4 = audioitem2.isSameAs(audioitem1);
                        if(player.audioCacheService.contains(s1)) {
                            CacheItem cacheitem1 = player.audioCacheService.getItem(s1);
                            if(cacheitem1.isAvailable()) {
                                boolean flag8 = false;
                                if(cacheEnabled) {
                                    if(!player.isCachedFileAvailable(s1))
                                        flag8 = true;
                                } else {
                                    flag8 = true;
                                }
                                if(flag8) {
                                    player.audioCacheService.setAvailable(s1, false);
                                    flag = true;
                                }
                            }
                            CacheState cachestate = cacheitem1.getState();
                            // Queued entries download only when queue downloading is on and the
                            // item is cacheable and not local.
                            if(autoCacheEnabled && cachestate == CacheState.QUEUED) {
                                if(audioitem2.isCacheable() && !audioitem2.getSource().isLocal())
                                	player.audioCacheService.download(audioitem2.getKey(), false, false);
                            } else if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
                                    && (!flag3 || !flag4)) {
                                // A PLAYING or STREAMING mark on anything but the service's
                                // current track is reset to STOPPED.
                                player.audioCacheService.setStatus(s1, CacheState.STOPPED);
                                flag = true;
                            }
                        }
                        // The current track gets STREAMING, PLAYING or PAUSED from the service,
                        // even without a cache entry. A service that is neither playing nor paused
                        // leaves it unchanged.
                        if(flag3 && flag4)
	                        if(player.audioService.isPlaying())
	                        	if(player.audioService.isStreaming()) {
		                            player.audioCacheService.setStatus(s1, CacheState.STREAMING);
			                        flag = true;
	                        	} else {
			                        player.audioCacheService.setStatus(s1, CacheState.PLAYING);
			                        flag = true;
	                        	}
                            else if(player.audioService.isPaused()) {
                            	player.audioCacheService.setStatus(s1, CacheState.PAUSED);
                            	flag = true;
                            }
                    }
                    k++;
                }

            }
        }
        return new Boolean(flag);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean)obj;
        // Skips the redraw when the task was cancelled or nothing changed.
        if(!isCancelled() && boolean1.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)player.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

}
