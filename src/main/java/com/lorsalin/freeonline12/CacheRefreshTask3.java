package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Implements lengthy {@link AsyncTask} to refresh audio and cache states on a playlist.
 */
final class CacheRefreshTask3 extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Activity instance which is the context for this task.
	 */
	Audio71434 activity;

	/**
	 * Walks the playlist on a worker thread, syncing each item's cache flags and state with the
	 * playback service; returns true if any shown state changed. activity must be assigned before
	 * execute().
	 */
	@Override
	protected final Boolean doInBackground(Void... params) {
		int count;
		boolean listUpdated = false;
		boolean playableTrack;
		AudioItem playing;

		if ((activity.playlist != null) && (activity.audioCacheService != null)) {
			// Preferences are read once per run, so a change made mid-run applies on the next
			// refresh.
			final boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
			final boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
			// If audio service connection established, include its state in status changes
			if (activity.audioService != null) {
				playableTrack = (activity.playlist.matches(activity.audioService.getPlaylist()));
				// When the service plays a different playlist, playing is the empty item and no
				// item here counts as current.
				playing = (playableTrack) ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				// count is taken once; the loop also stops early when the task is cancelled.
				count = activity.playlist.size();
				
				for (int index = 0; (index < count) && !isCancelled(); index++) {
					// Check track and corresponding cache status
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						boolean currentTrack = item.isSameAs(playing);
						String trackUri = item.getUrl();
						if (activity.audioCacheService.contains(trackUri)) {
							// Update to marked for download based on re-download
							CacheItem cacheItem = activity.audioCacheService.getItem(trackUri);
							// A download mark survives only when caching is on and the file is
							// already loaded; for example, mark set with cacheEnabled false is
							// cleared.
							if (cacheItem.isAvailable() && !(cacheEnabled && activity.isCached(trackUri))) {
								listUpdated = true;
								activity.audioCacheService.setAvailable(trackUri, false);
							}

							// Update state to match internals of playback service when possible
							CacheState state = cacheItem.getState();
							if (autoCacheEnabled && (state == CacheState.QUEUED)) {
								if ((item.isCacheable() && !item.getSource().isLocal())) {
									// Starting a queued download does not set listUpdated, so no
									// refresh is triggered by it alone.
									activity.audioCacheService.download(item.getUrl(), false, false);
								}
							}
							else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && !(playableTrack && currentTrack)) {
								// Only the current track may show playing or streaming; any other
								// row in that state becomes STOPPED.
								listUpdated = true;
								activity.audioCacheService.setStatus(trackUri, CacheState.STOPPED);
							}
						}
						// If the service is neither playing nor paused, the current track's state
						// is left unchanged.
						if (playableTrack && currentTrack) {
							// Update status according to remote service state
							if (activity.audioService.isPlaying()) { 
								// Update for streaming playback when appropriate
								if (activity.audioService.isStreaming()) {
									listUpdated = true;
									activity.audioCacheService.setStatus(trackUri, CacheState.STREAMING);
								}
								else {
									listUpdated = true;
									activity.audioCacheService.setStatus(trackUri, CacheState.PLAYING);
								}
							}
							else if (activity.audioService.isPaused()) {
								// Update for paused playback
								listUpdated = true;
								activity.audioCacheService.setStatus(trackUri, CacheState.PAUSED);
							}
						} 
					}
				}
			}
			else {
				// Cache management updates only with no playback available
				count = activity.playlist.size();
				for (int index = 0; (index < count) && !isCancelled(); index++) {
					// Check track and corresponding cache status
					AudioItem item = activity.playlist.getItem(index);
					if (item != null) {
						String trackUri = item.getUrl();
						if (activity.audioCacheService.contains(trackUri)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(trackUri);
							if (cacheItem.isAvailable() && !(cacheEnabled && activity.isCached(trackUri))) {
								listUpdated = true;
								activity.audioCacheService.setAvailable(trackUri, false);
							}
						}
					}
				}
			}
		}
		else {
			if ((activity.playlist != null) && (activity.audioCacheService != null)) {
				
			}
		}

		return new Boolean(listUpdated);
	}
	
	@Override
	protected final void onCancelled() {
		// Do nothing by default
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		// onPostExecute runs on the UI thread, so the adapter is refreshed here; a cancelled run
		// skips the refresh.
		if (!isCancelled()) {
			if (result.booleanValue()) {
				// If anything updated, update playlist adapter data
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		}
	}
}
