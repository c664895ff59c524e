package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Refresh the cache state for all items in a background thread. */
final class CacheRefreshTask71418 extends AsyncTask {

    /**
     * Must be assigned before the task is executed, because doInBackground dereferences it with no
     * null check.
     */
    Audio71418 audio;

    /**
     * Returns whether any cache entry changed. onPostExecute uses this to decide whether to
     * refresh the list.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean cacheEnabled, autoCacheEnabled;
        // Make sure that we have a playlist and an audio cache to work with.
        if (audio.activePlaylist == null || audio.cacheService == null) {
            if (audio.activePlaylist != null) {
                AudioCacheService cacheService = audio.cacheService;
            }
            // With no playlist or no cache service there is nothing to update, so false is
            // returned and the list is not refreshed.
            return new Boolean(false);
        }
        // Both preferences are read once per run, so every item is judged by the same settings.
        cacheEnabled = PlaybackPrefs.isCacheEnabled();
        autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
        // Without an audio service only enabled flags are cleared. Cache states are never touched
        // on this path.
        if (audio.audioService == null) {
            // Without an audio service only the cache flags are checked.
            final int n = audio.activePlaylist.size();
            boolean modified = false;
            // Cancellation is checked before each item, so items already updated stay updated. A
            // cancelled AsyncTask reports to onCancelled, not onPostExecute, so the adapter is not
            // notified.
            for (int i = 0; i < n; ++i) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = audio.activePlaylist.getItem(i);
                if (item == null) {
                    continue;
                }
                String url = item.getUrl();
                if (!audio.cacheService.contains(url)) {
                    continue;
                }

                // Get the cache item for this URL and make sure that the model is up to date.
                final CacheItem ci = audio.cacheService.getItem(url);
                final boolean modelVal = ci.isAvailable();
                if (modelVal) {
                    // An enabled cache flag survives only when caching is on and the URL was
                    // played in the current period. Otherwise it is switched off.
                    final boolean played = cacheEnabled && audio.isCached(url);
                    final boolean cacheVal = played ? true : false;
                    if (!cacheVal) {
                        // Switch off cache flag in the model.
                        audio.cacheService.setAvailable(url, false);
                        modified = true;
                    }
                }
            }
            return new Boolean(modified);
        }

        // An audio service is available. See whether the playlist is loaded.
        boolean playlistLoaded =
                audio.activePlaylist.matches(audio.audioService.getPlaylist());
        // If the service holds a different playlist, no item here counts as current, because the
        // check below also needs playlistLoaded.
        AudioItem playItem = null;
        if (playlistLoaded) {
            playItem = audio.audioService.getCurrentItem();
        }
        else {
            playItem = AudioItem.empty();
        }

        final int n = audio.activePlaylist.size();
        boolean modified = false;
        for (int i = 0; i < n; ++i) {
            // Make sure that we're not cancelled.
            if (isCancelled()) {
                break;
            }

            AudioItem item = audio.activePlaylist.getItem(i);
            if (item == null) {
                continue;
            }
            String url = item.getUrl();
            boolean currentItem = item.isSameAs(playItem);
            if (audio.cacheService.contains(url)) {
                // Get the cache item for this URL and make sure that the model is up to date.
                final CacheItem ci = audio.cacheService.getItem(url);
                final boolean modelVal = ci.isAvailable();
                if (modelVal) {
                    final boolean played = cacheEnabled && audio.isCached(url);
                    final boolean cacheVal = played ? true : false;
                    if (!cacheVal) {
                        // Switch off cache flag in the model.
                        audio.cacheService.setAvailable(url, false);
                        modified = true;
                    }
                }
                // Download queued audio items if requested.
                CacheState state = ci.getState();
                // A queued entry is downloaded only when auto-cache is on, the item is cacheable
                // and not local. Starting it does not set modified. A PLAYING or
                // STREAMING mark on any item that is not current is reset to STOPPED.
                if (autoCacheEnabled && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getSource().isLocal()) {
                        // Download it.
                        audio.cacheService.download(item.getUrl(), false, false);
                    }
                }
                else if (state == CacheState.PLAYING
                        || state == CacheState.STREAMING)
                {
                    // Check whether this item is the current item.
                    if (!playlistLoaded || !currentItem) {
                        // Not the current item any more: set the status to STOPPED.
                        audio.cacheService.setStatus(url, CacheState.STOPPED);
                        modified = true;
                    }
                }
            }

            // Is this the current item?
            if (playlistLoaded && currentItem) {
                // The current item mirrors the service state: STREAMING, PLAYING or PAUSED. When
                // the service is neither playing nor paused, the state is left as it is.
                if (audio.audioService.isPlaying()) {
                    if (audio.audioService.isStreaming()) {
                        audio.cacheService.setStatus(url, CacheState.STREAMING);
                        modified = true;
                    }
                    else {
                        audio.cacheService.setStatus(url, CacheState.PLAYING);
                        modified = true;
                    }
                }
                else if (audio.audioService.isPaused()) {
                    audio.cacheService.setStatus(url, CacheState.PAUSED);
                    modified = true;
                }
            }
        }

        return new Boolean(modified);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object modified) {
        Boolean b = (Boolean)modified;
        // The adapter is notified only when something changed, so an idle refresh does not redraw
        // the list.
        if (!isCancelled() && b.booleanValue()) {
            BaseAdapter a = (BaseAdapter)audio.getListAdapter();
            if (a != null) {
                a.notifyDataSetChanged();
            }
        }
    }
    
}
