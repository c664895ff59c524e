/*
 * Brings the cache entries for each item in the player's playlist into line with the current
 * settings and playback. It runs in the background, then refreshes the list adapter on the UI
 * thread if anything changed. Each cached item is marked unavailable unless caching is enabled and
 * the item is still cached. When a playback service is bound, queued items may start downloading,
 * stale playing or streaming marks are reset to stopped, and the current item is marked playing,
 * streaming or paused. The result is a Boolean that says whether any entry was written.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The player field must be set before execute. doInBackground reads the player's fields from the
 * worker thread.
 */
final class PlaylistStatusTask extends AsyncTask {

    Audio71428 player;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a bound cache service there is nothing to check, and the task
        // reports no change.
        if ((this.player.playlist == null) || (this.player.audioCacheService == null)) {
            Boolean changed2 = new Boolean(false);
            return changed2;
        }

        boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
        boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
        if (this.player.audioService != null) {
            // The service's current item counts only if the service is playing this same playlist.
            // Otherwise AudioItem.empty() is used, so no item here is treated as current.
            boolean active = this.player.playlist.matches(this.player.audioService.getPlaylist());
            AudioItem current_item = active ? this.player.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.player.playlist.size();
            int i = 0;
            while (true) {
                // Cancellation is checked before each item, so a cancelled run stops partway and
                // leaves the writes already made.
                if ((i >= count) || this.isCancelled()) {
                    break;
                }

                AudioItem audio_item = this.player.playlist.getItem(i);
                if (audio_item != null) {
                    String item_id = audio_item.getKey();
                    boolean active_item = audio_item.isSameAs(current_item);
                    if (this.player.audioCacheService.contains(item_id)) {
                        CacheItem item = this.player.audioCacheService.getItem(item_id);
                        // Entries are marked inactive unless cacheEnabled is on and the item is still in
                        // use.
                        if (item.isAvailable() && !(cacheEnabled && this.player.isCached(item_id))) {
                            this.player.audioCacheService.setAvailable(item_id, false);
                            changed = true;
                        }

                        CacheState state = item.getState();
                        // With autoCacheEnabled, queued items that are cacheable and not local start
                        // downloading. Every other case falls to the stale-state check below.
                        if (autoCacheEnabled && (state == CacheState.QUEUED)) {
                            if (audio_item.isCacheable() && !audio_item.getSource().isLocal()) {
                                this.player.audioCacheService.download(audio_item.getKey(), false, false);
                            }
                        } else {
                            if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                // A playing or streaming mark is reset to stopped unless the item
                                // is the current item of the playlist the service is playing.
                                if (!active || !active_item) {
                                    this.player.audioCacheService.setStatus(item_id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                    }

                    // The current item then gets its live state: streaming or playing while the
                    // service plays, paused while it is paused. In any other state it is left as
                    // set above. For example, with item A current and streaming, and item B still
                    // marked playing, B becomes stopped, A becomes streaming, and the result is
                    // true.
                    if (active && active_item) {
                        // While playing or paused, this write happens on every run, so changed is
                        // true and the adapter is refreshed each time.
                        if (this.player.audioService.isPlaying()) {
                            if (this.player.audioService.isStreaming()) {
                                this.player.audioCacheService.setStatus(item_id, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.player.audioCacheService.setStatus(item_id, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.player.audioService.isPaused()) {
                            this.player.audioCacheService.setStatus(item_id, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }

                ++i;
            }
        } else {
            // With no playback service, only the availability pass runs, and no playing, streaming
            // or download changes are made.
            int count = this.player.playlist.size();
            int i = 0;
            while (true) {
                if ((i < count) && !this.isCancelled()) {
                    AudioItem audio_item = this.player.playlist.getItem(i);
                    if (audio_item != null) {
                        String item_id = audio_item.getKey();
                        if (this.player.audioCacheService.contains(item_id)) {
                            CacheItem item = this.player.audioCacheService.getItem(item_id);
                            if (item.isAvailable() && !(cacheEnabled && this.player.isCached(item_id))) {
                                this.player.audioCacheService.setAvailable(item_id, false);
                                changed = true;
                            }
                        }
                    }
                    ++i;
                } else {
                    break;
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is refreshed only when the task was not cancelled and at least one entry
        // changed.
        if ((!this.isCancelled()) && changed) {
            // Assumes the list adapter is a BaseAdapter. A different adapter type would throw
            // ClassCastException.
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
