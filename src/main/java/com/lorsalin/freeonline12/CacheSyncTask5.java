/*
 * Brings the cache service's per-item state in line with Audio71414's playlist and the playback
 * service on a background thread. doInBackground walks the playlist and marks available entries
 * unavailable when caching is off or the item is not cached. It starts downloads for QUEUED
 * entries when auto-cache is on, stops PLAYING or STREAMING marks on items that are not current,
 * and writes the live playback state onto the current item. Its Boolean result tells onPostExecute
 * whether to call notifyDataSetChanged on the list adapter. The audio field has no constructor and
 * must be assigned before execute, since doInBackground dereferences it at once.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask5 extends AsyncTask {
   Audio71414 audio;

   @Override
   protected final Object doInBackground(Object... params) {
      boolean changed;
      // Without a playlist or a cache service there is nothing to sync, so the result is false and
      // the list is not refreshed.
      if(this.audio.playlist != null && this.audio.cacheService != null) {
         // Both preferences are read once per pass, so a change made while the loop runs takes
         // effect only on the next pass.
         boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
         boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();
         if(this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // With a different playlist, !samePlaylist alone makes every PLAYING or STREAMING
            // entry stop, whatever isCurrent says.
            boolean samePlaylist = this.audio.playlist.matches(servicePlaylist);
            AudioItem currentItem;
            if(samePlaylist) {
               currentItem = this.audio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.audio.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancelled task stops early;
            // onPostExecute also ignores the result after a cancel.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  String itemId = item.getKey();
                  boolean isCurrent = item.isSameAs(currentItem);
                  // Items with no cache entry skip the availability and status checks but can
                  // still receive the live state below.
                  if(this.audio.cacheService.contains(itemId)) {
                     CacheItem cacheItem = this.audio.cacheService.getItem(itemId);
                     // An available entry stays so only while caching is on and the item is still in use
                     boolean keepState;
                     if(!cacheItem.isAvailable()) {
                        keepState = true;
                     } else if(cacheEnabled && Audio71414.isCached(this.audio, itemId)) {
                        keepState = true;
                     } else {
                        keepState = false;
                     }

                     if(!keepState) {
                        this.audio.cacheService.setAvailable(itemId, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     CacheState queued = CacheState.QUEUED;
                     // Example: with auto-cache on, a QUEUED entry for a cacheable, non-local item
                     // starts a download. With auto-cache off, a QUEUED entry falls to the else
                     // branch, is neither playing nor streaming, and stays unchanged.
                     if(autoCacheEnabled && state == queued) {
                        if(item.isCacheable() && !item.getSource().isLocal()) {
                           this.audio.cacheService.download(item.getKey(), false, false);
                        }
                     } else {
                        CacheState playingState = CacheState.PLAYING;
                        boolean playing;
                        if(state == playingState) {
                           playing = true;
                        } else {
                           playing = false;
                        }

                        CacheState streamingState = CacheState.STREAMING;
                        boolean streaming;
                        if(state == streamingState) {
                           streaming = true;
                        } else {
                           streaming = false;
                        }

                        // Example: an entry marked STREAMING that is not the service's current
                        // item, or that belongs to a playlist the service is not playing, becomes
                        // STOPPED.
                        if((playing || streaming) && (!samePlaylist || !isCurrent)) {
                           this.audio.cacheService.setStatus(itemId, CacheState.STOPPED);
                           changed = true;
                        }
                     }
                  }

                  // The current item of the playing playlist gets STREAMING when the service plays
                  // a stream, PLAYING when it plays anything else, and PAUSED when it is paused.
                  // In any other state the entry keeps whatever the steps above left.
                  if(samePlaylist && isCurrent) {
                     if(this.audio.audioService.isPlaying()) {
                        if(this.audio.audioService.isStreaming()) {
                           this.audio.cacheService.setStatus(itemId, CacheState.STREAMING);
                           changed = true;
                           continue;
                        }

                        this.audio.cacheService.setStatus(itemId, CacheState.PLAYING);
                        changed = true;
                        continue;
                     }

                     if(this.audio.audioService.isPaused()) {
                        this.audio.cacheService.setStatus(itemId, CacheState.PAUSED);
                        changed = true;
                        continue;
                     }
                  }
               }
            }
         } else {
            // With no playback service only availability is corrected; statuses and downloads are
            // left as they are.
            int count = this.audio.playlist.size();
            changed = false;
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.audio.playlist.getItem(i);
               if(item != null) {
                  String itemId = item.getKey();
                  if(this.audio.cacheService.contains(itemId) && this.audio.cacheService.getItem(itemId).isAvailable()) {
                     boolean inUse;
                     if(cacheEnabled && Audio71414.isCached(this.audio, itemId)) {
                        inUse = true;
                     } else {
                        inUse = false;
                     }

                     if(!inUse) {
                        this.audio.cacheService.setAvailable(itemId, false);
                        changed = true;
                     }
                  }
               }
            }
         }
      } else {
         if(this.audio.playlist != null) {
            AudioCacheService service = this.audio.cacheService;
         }

         changed = false;
      }

      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {}

   @Override
   protected final void onPostExecute(Object result) {
      // The list is refreshed only when the pass changed an entry and was not cancelled; an unset
      // adapter is skipped.
      if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
