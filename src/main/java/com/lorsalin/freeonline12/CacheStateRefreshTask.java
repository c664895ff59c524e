/*
 * Runs off the UI thread to compare each playlist entry's cache record with the preference flags,
 * Audio71382.isCached and, if bound, the AudioService. Back on the UI thread it asks the list
 * adapter to redraw if any record changed. With a service, the current item's record is set to
 * STREAMING, PLAYING or PAUSED, and other playing records are set to STOPPED; without one only the
 * cached flag is checked. The class has no constructor, so audio must be assigned before execute.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist entries in line with the files and the player;
// the result tells whether the list needs to be redrawn.
final class CacheStateRefreshTask extends AsyncTask {
	
	Audio71382 audio;

	
	protected final Object doInBackground(Object[] paramVarArgs) {
		boolean listChangeFlag;
		if (audio.playlist != null && audio.audioCacheService != null) {
			boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
			boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
			if (audio.audioService != null) {
				// The service's current item is trusted only when the screen's playlist matches
				// the service's; otherwise an empty item is used, so no entry counts as current.
				boolean playlistUnchangedFlag = audio.playlist.matches(audio.audioService.getPlaylist());
				AudioItem currentItem = playlistUnchangedFlag ? 
						audio.audioService.getCurrentItem() : AudioItem.empty();
				int count = audio.playlist.size();
				listChangeFlag = false;
				// Cancellation is checked before each entry, so a cancelled pass returns whatever
				// it had flagged so far.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String src = item.getUrl();
						boolean currentFlag = item.isSameAs(currentItem);
						if (audio.audioCacheService.contains(src)) {
							CacheItem cItem = audio.audioCacheService.getItem(src);
							// An entry stays marked cached only if caching is on and its
							// file exists.
							if (cItem.isAvailable() && !(cacheEnabled && Audio71382.isCached(audio, src))) {
								audio.audioCacheService.setAvailable(src, false);
								listChangeFlag = true;
							}
							CacheState state = cItem.getState();
							// Queued entries resume caching only when auto-cache is on and their
							// source is not local.
							if (autoCacheEnabled && state == CacheState.QUEUED) {
								if (item.isCacheable() && !item.getSource().isLocal())
									audio.audioCacheService.download(item.getUrl(), false, false);
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) 
									&& (!playlistUnchangedFlag || !currentFlag)) {
								// Example: entry 2 is recorded PLAYING but the service now plays
								// entry 0, so entry 2 is set to STOPPED and a redraw is flagged.
								audio.audioCacheService.setStatus(src, CacheState.STOPPED);
								listChangeFlag = true;
							}
						}
						// The current entry is set on every pass while it plays or is paused,
						// which always flags a redraw; a stopped current entry is left as it is.
						if (playlistUnchangedFlag && currentFlag) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.audioCacheService.setStatus(src, CacheState.STREAMING);
									listChangeFlag = true;
								} else {
									audio.audioCacheService.setStatus(src, CacheState.PLAYING);
									listChangeFlag = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.audioCacheService.setStatus(src, CacheState.PAUSED);
								listChangeFlag = true;
							}
						}
					}
				}
			} else {
				// Without a service only the cached flag is checked; states are left untouched.
				int count = audio.playlist.size();
				listChangeFlag = false;
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String src = item.getUrl();
						if (audio.audioCacheService.contains(src) && audio.audioCacheService.getItem(src).isAvailable()
								&& !(cacheEnabled && Audio71382.isCached(audio, src))) {
							audio.audioCacheService.setAvailable(src, false);
							listChangeFlag = true;
						}
					}
				}
			}
		} else {
			listChangeFlag = false;
		}
		return new Boolean(listChangeFlag);
	}

	
	protected final void onPostExecute(Object result) {
		Boolean listChangedFlag = (Boolean) result;
		// A cancelled task never touches the adapter, even if it found changes.
		if (!isCancelled() && listChangedFlag) {
			BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}

	protected final void onCancelled() {}
}
