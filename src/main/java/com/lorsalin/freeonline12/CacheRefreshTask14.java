package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

	// ########################################
	// Async cache refresh
	// ########################################
	// BACKGROUND THREAD: Background cache
	// reconciliation for playlist items
	final class CacheRefreshTask14 extends AsyncTask<Object, Object, Object> {

		Audio71423 activity;

		/**
		 * Runs off the UI thread and returns whether any cache entry changed, so the list is
		 * redrawn only when needed.
		 */
		protected final Object doInBackground(final Object[] args) {
			boolean needUpdate = false;

			// Reconcile Cache
			if ((activity.playlist != null) && (activity.audioCacheService != null)) {
				// Get current preferences:
				boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
				boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();

				// With a bound playback service the item states are also synced to the player;
				// without one, only availability is reconciled.
				if (activity.audioService != null) { // service running (already
														// connected)

					// Check if it is the same playlist:
					boolean isCurrentPlaylist = activity.playlist
							.matches(activity.audioService.getPlaylist());
					// The service's current item only counts when both sides hold the same
					// playlist.
					AudioItem currentItem = isCurrentPlaylist ? activity.audioService
							.getCurrentItem() : AudioItem.empty();
					int playlistsize = activity.playlist.size();
					for (int i = 0; i < playlistsize; i++) {
						// Cancellation is checked once per item, so a cancel stops the task
						// between items, not in the middle of one.
						if (this.isCancelled())
							break;
						boolean iscurrentItem = false;
						AudioItem playItem = activity.playlist.getItem(i);
						// Null slots in the playlist are skipped.
						if (playItem == null)
							continue;

						String cacheKey = playItem.getKey();
						iscurrentItem = playItem.isSameAs(currentItem);
						// Check cached state:
						if (activity.audioCacheService.contains(cacheKey)) {
							CacheItem cacheItem = activity.audioCacheService
									.getItem(cacheKey);

							// If this item has a cached copy
							if (cacheItem.isAvailable()) {
								// Check whether it may be "useCached"
								boolean isUsed = cacheEnabled
										&& activity.isCached(cacheKey);

								if (    ! isUsed      ) {
									activity.audioCacheService.setAvailable(
											cacheKey, false);
									needUpdate = true;
								}
							} // if cacheItem.isAvailable
							CacheState itemState = cacheItem.getState();
							// Auto-caching starts only for QUEUED items that need caching and come
							// from a non-local source.
							if (autoCacheEnabled
									&& (itemState == CacheState.QUEUED)) {
								if ( playItem.isCacheable() && !playItem.getSource().isLocal()) {
									activity.audioCacheService.download(playItem
											.getKey(), false, false);
								}

							} else {
								// if this item is playing/streaming,
								// but is not the current item of the current playlist,
								// reset it to STOPPED
								if (   (itemState == CacheState.PLAYING)
									|| (itemState == CacheState.STREAMING) )
								{
									boolean resetState = true;
									
									// If it is the current Item, and the current Playlist:
									if ( isCurrentPlaylist && iscurrentItem) {
										resetState = false;
									}
									
									if ( resetState ) {
										// Stop playback for this item
										activity.audioCacheService.setStatus(cacheKey,
												CacheState.STOPPED);
										needUpdate = true;
									}
								}
							}
						} // if caching applies

						// The current playItem is connected with the current PB service:
						if (isCurrentPlaylist && iscurrentItem) {
							CacheState itemState = CacheState.STOPPED;
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									itemState = CacheState.STREAMING;
								} else {
									itemState = CacheState.PLAYING;
								}
								activity.audioCacheService.setStatus(cacheKey,
										itemState);
								needUpdate = true;
							} else if (activity.audioService.isPaused()) {
								// Stopped or idle player: no state is written and needUpdate stays
								// unchanged.
								itemState = CacheState.PAUSED; // Pause or
														// buffer?
								activity.audioCacheService.setStatus(cacheKey,
										itemState);
								needUpdate = true;
							}
						}
					} // for each item in playlist
				} // if audioService != null (already connected)
				// No current audioService running:
				else {
					// Update cached state:
					int playlistsize = activity.playlist.size();
					for (int i = 0; i < playlistsize; i++) {
						if (this.isCancelled())
							break;
						AudioItem playItem = activity.playlist.getItem(i);
						if (playItem == null)
							continue;

						String cacheKey = playItem.getKey();
						// Without a service there are no player states to sync, so only
						// availability is cleared.
						if ( ! activity.audioCacheService.contains(cacheKey))
							continue;

						// If this item has a cached copy --> check whether it may be deleted
						CacheItem cacheItem = activity.audioCacheService
								.getItem(cacheKey);
						if (cacheItem.isAvailable() == false)
							continue;

						// Check whether it may be "useCached"
						boolean isUsed = cacheEnabled
								&& activity.isCached(cacheKey);

						if ( isUsed ) // file still in use, may not be deleted
							continue;
						
						activity.audioCacheService.setAvailable(cacheKey, false);

						needUpdate = true;
					} // for each item in playlist
				} // no currently running pb service
			} // if all data available

			return new Boolean(needUpdate);
		}

		protected final void onPostExecute(final Object result) {
			boolean needUpdate = ((Boolean) result).booleanValue();
			// do not bother about cancelled task
			if (this.isCancelled()) {
				return;
			}
			if (needUpdate) {
				BaseAdapter adapter = (BaseAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		protected final void onCancelled() {
		}
	}
