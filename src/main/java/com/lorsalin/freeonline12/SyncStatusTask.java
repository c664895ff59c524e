package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache pins and play states with the playlist off the UI thread and reports whether
 * anything changed. There is no constructor, so audio must be assigned before execute.
 */
final class SyncStatusTask extends AsyncTask<Void, Void, Boolean> {
    Audio71416 audio;

    @Override
    protected Boolean doInBackground(Void... params) {

        // Set whenever a cache entry is changed, so the list is refreshed only when needed.
        boolean dirty = false;

        // Without a playlist or a cache service nothing is touched and false is returned.
        if(audio.playlist != null && audio.audioCacheService != null) {
            final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
            boolean inCache;
            final boolean isCurrent;
            final int num = audio.playlist.size();
            final AudioItem item;

            // If the audio service is running then retrieve data about the
            // current item
            if(audio.audioService != null) {
                // Get data about the current item in the playlist if there is one
                isCurrent = audio.playlist.matches(audio.audioService.getPlaylist());
                // When the service is playing a different playlist, items are compared against an
                // empty item.
                item = isCurrent ? audio.audioService.getCurrentItem() :
                    AudioItem.empty();

                for(int i = 0; i < num; i++) {
                    // Cancellation is checked per item, so a cancelled sync stops partway and
                    // keeps the changes already made.
                    if(isCancelled()) break;
                    final AudioItem playlistItem = audio.playlist.getItem(i);
                    if(playlistItem == null) continue;

                    // Determine if the item is current
                    final String url = playlistItem.getUrl();
                    final boolean sameItem = playlistItem.isSameAs(item);

                    // Retrieve the cache item info
                    inCache = audio.audioCacheService.isCached(url);
                    CacheState cacheState;

                    // If the item is cached then do...
                    if(inCache) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(url);

                        // Unpin unwanted cached item
                        if(cacheItem.isAvailable() && !(cacheEnabled && audio.isCached(url))) {
                            audio.audioCacheService.setAvailable(url, false);
                            dirty = true;
                        }

                        // Start caching queued items, stop items that are no longer current
                        cacheState = cacheItem.getState();
                        // Queued entries start caching only when queued caching is on, and never
                        // for streams or uncacheable items.
                        if(autoCacheEnabled && cacheState == CacheState.QUEUED) {
                            if(playlistItem.isCacheable() && !playlistItem.getSource().isLiveStream()) {
                                audio.audioCacheService.download(
                                    playlistItem.getUrl(), false, false);
                            }
                        }
                        else if((cacheState == CacheState.PLAYING ||
                            cacheState == CacheState.STREAMING) && (!isCurrent ||
                            !sameItem)) {
                            // An entry still marked playing or streaming that is not the service's
                            // current item is stopped.
                            audio.audioCacheService.setStatus(url, CacheState.STOPPED);
                            dirty = true;
                        }
                    }

                    // If the item is current then do...
                    if(isCurrent && sameItem) {
                        // The current item takes its state from the service. A service that is
                        // neither playing nor paused leaves the entry as it is.
                        if(audio.audioService.isPlaying()) {
                            if(audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                dirty = true;
                            }
                            else {
                                audio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                dirty = true;
                            }
                        }
                        else if(audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(url, CacheState.PAUSED);
                            dirty = true;
                        }
                    }
                } // End for loop
            }
            else {
                // With no audio service only pins are reconciled; play states are left alone.
                for(int i = 0; i < num; i++) {
                    if(isCancelled()) break;
                    final AudioItem playlistItem = audio.playlist.getItem(i);
                    if(playlistItem == null) continue;

                    final String url = playlistItem.getUrl();

                    // Retrieve the cache item info
                    inCache = audio.audioCacheService.isCached(url);

                    // If the item is cached then do...
                    if(inCache) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(url);

                        // Unpin unwanted cached item
                        if(cacheItem.isAvailable() && !(cacheEnabled && audio.isCached(url))) {
                            audio.audioCacheService.setAvailable(url, false);
                            dirty = true;
                        }
                    }
                }
            } // End if audio service running
        }
        else if(audio.playlist != null && audio.audioCacheService == null) {
            // No cache service to update
        }

        return(dirty);
    }

    @Override
    protected void onPostExecute(final Boolean dirty) {
        // Skipped when cancelled or when nothing changed. Otherwise the list redraws with fresh
        // cache states.
        if(!isCancelled() && dirty.booleanValue()) {
            final BaseAdapter playlistAdapter =
                (BaseAdapter) audio.getListAdapter();
            if(playlistAdapter != null) {
                // Causes playlist adapter to get a fresh item list
                playlistAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
        /* Do nothing */
    }
}
