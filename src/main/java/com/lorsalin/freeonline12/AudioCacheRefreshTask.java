package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * <p>Background task that synchronizes the cache state with the current
 * playlist and playback state. The {@link #doInBackground(Object[])} method runs
 * on a background thread, and the {@link #onPostExecute(Object)} method
 * executes on the UI thread.</p>
 */
final class AudioCacheRefreshTask extends AsyncTask {

    /**
     * Must be non-null before the task runs, because doInBackground dereferences it without a
     * check.
     */
    Audio71447 audioActivity;

    @Override
    protected final Object doInBackground(Object[] args) {
        AudioItem item;
        String itemKey;
        AudioItem nowPlaying;
        boolean showingList;
        boolean playing;
        boolean cacheEnabled;
        boolean autoCacheEnabled;
        int playlistIndex;
        int playlistSize;
        boolean updated = false;

        // Without a playlist or cache service there is nothing to reconcile. False keeps
        // onPostExecute from refreshing the list.
        if (audioActivity.playlist == null || audioActivity.cacheService == null) {
            if (audioActivity.playlist != null) {
                AudioCacheService cacheService = audioActivity.cacheService;
            }
            return new Boolean(false);
        }

        // Preferences are read once per run, so every item is judged by the same settings.
        cacheEnabled = PlaybackPrefs.isCacheEnabled();
        autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();

        if (audioActivity.audioService != null) {
            // playing is true only when the service holds this activity's playlist. Otherwise
            // nowPlaying is AudioItem.empty().
            playing = audioActivity.playlist.matches(audioActivity.audioService.getPlaylist());
            nowPlaying = playing ? audioActivity.audioService.getCurrentItem() : AudioItem.empty();

            playlistIndex = 0;
            playlistSize = audioActivity.playlist.size();
            // isCancelled is checked before each item, so a cancel stops the loop between items.
            // Null entries are skipped.
            while (playlistIndex < playlistSize && !isCancelled()) {
                item = audioActivity.playlist.getItem(playlistIndex);
                if (item == null) {
                    playlistIndex++;
                    continue;
                }

                itemKey = item.getKey();
                showingList = item.isSameAs(nowPlaying);

                if (audioActivity.cacheService.contains(itemKey)) {
                    CacheItem cacheItem = audioActivity.cacheService.getItem(itemKey);
                    // Clear the cached flag unless the cached file is still to be kept
                    if (cacheItem.isAvailable()) {
                        // The cached flag is kept only when caching is on and the file
                        // still exists. Otherwise it is cleared.
                        if (!cacheEnabled || !audioActivity.isCached(itemKey)) {
                            audioActivity.cacheService.setAvailable(itemKey, false);
                            updated = true;
                        }
                    }

                    // Apply transfer state logic
                    CacheState cacheState = cacheItem.getState();
                    // A queued item is downloaded only with auto-cache on, a downloadable item
                    // and a non-local location. Starting a download does not set updated.
                    if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getSource().isLocal()) {
                            audioActivity.cacheService.download(item.getKey(), false, false);
                        }

                    } else if ((cacheState == CacheState.PLAYING ||
                            cacheState == CacheState.STREAMING) && (!playing || !showingList)) {
                        // Item is marked as playing or streaming, but is not the current item
                        audioActivity.cacheService.setStatus(itemKey, CacheState.STOPPED);
                        updated = true;
                    }
                }

                // Show playing or streaming state for the current playing item
                if (playing && showingList) {
                    // This runs even when the cache service has no entry for the key. A player
                    // that is neither playing nor paused leaves the state unchanged.
                    if (audioActivity.audioService.isPlaying()) {

                        if (audioActivity.audioService.isStreaming()) {
                            audioActivity.cacheService.setStatus(itemKey, CacheState.STREAMING);
                            updated = true;
                        } else {
                            audioActivity.cacheService.setStatus(itemKey, CacheState.PLAYING);
                            updated = true;
                        }

                    } else if (audioActivity.audioService.isPaused()) {
                        audioActivity.cacheService.setStatus(itemKey, CacheState.PAUSED);
                        updated = true;
                    }
                }
                playlistIndex++;
            }

        } else {
            // With no player service only the cached flags are reconciled, and transfer states are
            // left as they are.
            playlistIndex = 0;
            playlistSize = audioActivity.playlist.size();
            while (playlistIndex < playlistSize && !isCancelled()) {
                item = audioActivity.playlist.getItem(playlistIndex);
                if (item == null) {
                    playlistIndex++;
                    continue;
                }

                itemKey = item.getKey();
                if (audioActivity.cacheService.contains(itemKey)) {
                    CacheItem cacheItem = audioActivity.cacheService.getItem(itemKey);
                    if (cacheItem.isAvailable()) {
                        if (!cacheEnabled || !audioActivity.isCached(itemKey)) {
                            audioActivity.cacheService.setAvailable(itemKey, false);
                            updated = true;
                        }
                    }
                }
                playlistIndex++;
            }
        }

        // True when any flag or state changed, which tells onPostExecute to refresh the list.
        return new Boolean(updated);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread. A cancelled run or one with no changes leaves the adapter
        // untouched.
        Boolean updated = (Boolean)result;
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)audioActivity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
