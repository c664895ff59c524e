/*
 * Runs in the background to check each playlist entry against the cache service and the current
 * playback. Back on the UI thread, it redraws the list only if something changed. With an audio
 * service bound, it also starts queued downloads when auto-cache is on, stops entries left PLAYING
 * or STREAMING that are no longer current, and marks the current item. Without one, it only clears
 * stale availability flags. The activity's playlist, cache service and audio service are read
 * directly from the activity during the run.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache states of the playlist items in line with the playback state.
 * Returns whether any item changed.
 */
final class CacheRefreshTask6 extends AsyncTask {

	/**
	 * Must be set before execute, since doInBackground dereferences it without a null check.
	 */
	Audio71444 activity;

	@Override
	protected final void onCancelled() {}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Stays false when the playlist or the cache service is missing, so no redraw follows.
		boolean changed = false;
		if(this.activity.playlist != null && this.activity.audioCacheService != null) {
			boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
			boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
			int count;
			CacheItem c;
			CacheState state;
			if(this.activity.audioService != null) {
				// Compares the shown playlist with the service's, to decide whether the service's
				// current item belongs to this list at all.
				boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
				AudioItem currentItem;
				if(isCurrentPlaylist) {
					currentItem = this.activity.audioService.getCurrentItem();
				} else {
					// For another playlist the current item becomes AudioItem.empty(), and every
					// later use also tests isCurrentPlaylist, so nothing is treated as current.
					currentItem = AudioItem.empty();
				}

				count = this.activity.playlist.size();
				boolean anyChanged = false;

				// Cancellation ends the loop early, and a cancelled task's result never triggers a
				// redraw.
				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.activity.playlist.getItem(i);
					if(item != null) {
						String trackId = item.getKey();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if(this.activity.audioCacheService.contains(trackId)) {
							c = this.activity.audioCacheService.getItem(trackId);
							// The cached flag is cleared when caching is off or isTrackCached
							// returns false for the key.
							if(c.isAvailable() && (!cacheEnabled || !activity.isTrackCached(trackId))) {
								this.activity.audioCacheService.setAvailable(trackId, false);
								anyChanged = true;
							}

							state = c.getState();
							// With auto-cache on, a QUEUED entry is downloaded only for a
							// cacheable item whose source is not local.
							if(autoCacheEnabled && state == CacheState.QUEUED) {
								if(item.isCacheable() && !item.getSource().isLocal()) {
									this.activity.audioCacheService.download(item.getKey(), false, false);
								}
							} else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
								this.activity.audioCacheService.setStatus(trackId, CacheState.STOPPED);
								anyChanged = true;
							}
						}

						// This does not depend on contains above, so the current item's key gets a
						// status even without a cache entry. If the service is neither playing nor
						// paused, no status is set. For example, a playing stream gets STREAMING,
						// and a playing local file gets PLAYING.
						if(isCurrentPlaylist && isCurrentItem) {
							if(this.activity.audioService.isPlaying()) {
								if(this.activity.audioService.isStreaming()) {
									this.activity.audioCacheService.setStatus(trackId, CacheState.STREAMING);
									anyChanged = true;
								} else {
									this.activity.audioCacheService.setStatus(trackId, CacheState.PLAYING);
									anyChanged = true;
								}
							} else if(this.activity.audioService.isPaused()) {
								this.activity.audioCacheService.setStatus(trackId, CacheState.PAUSED);
								anyChanged = true;
							}
						}
					}
				}

				// Each status write counts as a change, so while the current item plays or is
				// paused this is always true and the list redraws on every run.
				return new Boolean(anyChanged);
			} else {
				// Without an audio service, only availability flags are checked, and statuses and
				// downloads are left alone.
				count = this.activity.playlist.size();
				changed = false;

				for(int i = 0; i < count && !this.isCancelled(); ++i) {
					AudioItem item = this.activity.playlist.getItem(i);
					if(item != null) {
						String trackId = item.getKey();
						if(this.activity.audioCacheService.contains(trackId)) {
							c = this.activity.audioCacheService.getItem(trackId);
							if(c.isAvailable() && (!cacheEnabled || !activity.isTrackCached(trackId))) {
								this.activity.audioCacheService.setAvailable(trackId, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// doInBackground returns a Boolean on every path, so this cast holds for its results.
		Boolean forceRedraw = (Boolean)result;
		if(!this.isCancelled()) {
			if(forceRedraw.booleanValue()) {
				BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
