package com.lorsalin.freeonline12;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * This refreshes the cache states of the playlist items on a background thread.
 */
final class CacheRefreshTask5 extends AsyncTask<Void, Integer, Boolean>
{

    /**
     * Must be set before execute(), because doInBackground uses it without a null check.
     */
    Audio71441 audio;

    CacheRefreshTask5()
    {
    }

    /**
     * Runs off the UI thread and updates the cache service. Returns true if any flag or state was
     * written and the list should be redrawn. Cancelling stops between items but keeps earlier
     * changes.
     */
    protected Boolean doInBackground(Void... avoid)
    {
        //This method returns whether the playlist has been changed and should be redrawn.
        boolean needToRedraw;
        if (audio.playlist != null && audio.audioCacheService != null) {

            boolean cacheEnabled = PlaybackPrefs.isCacheEnabled();
            //If the queue mode is on, the queued AudioItem objects will be downloaded.
            boolean autoCacheEnabled = PlaybackPrefs.isAutoCacheEnabled();

            if (audio.audioService != null) {

                //Indicate whether the playing playlist is this playlist.
                boolean playingThisPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                //Retrieve the current AudioItem object that is playing.
                AudioItem curItem;
                // With another playlist playing, the comparison is against an empty item. Every
                // later use of curIsCurPlaying is also gated by playingThisPlaylist.
                if (playingThisPlaylist) {
                    curItem = audio.audioService.getCurrentItem();
                } else {
                    curItem = AudioItem.empty();
                }

                int j = audio.playlist.size();
                //Indicate that, at the moment, the playlist data has not changed.
                needToRedraw = false;
                for (int k = 0; k < j; k++) {

                    //If the task has been cancelled, discontinue further processing.
                    if (isCancelled())
                        break;

                    AudioItem audioItem = audio.playlist.getItem(k);
                    if (audioItem != null) {

                        String key = audioItem.getKey();

                        //Whether the track in this iteration is the one that's playing.
                        boolean curIsCurPlaying = audioItem.isSameAs(curItem);

                        if (audio.audioCacheService.contains(key) == true) {

                            //The audio track exists in the cache.
                            CacheItem cacheItem = audio.audioCacheService.getItem(key);

                            boolean available = cacheItem.isAvailable();

                            // The available flag is kept only when caching is on
                            // and the cached file exists. In every other case it is
                            // cleared.
                            if (available && !(cacheEnabled && audio.isCachedFileAvailable(key))) {
                                audio.audioCacheService.setAvailable(key, false);
                                needToRedraw = true;
                            }

                            CacheState cacheState = cacheItem.getState();
                            // Queued items are downloaded only with auto-cache on, and only if they are
                            // downloadable and not local.
                            if (autoCacheEnabled && cacheState == CacheState.QUEUED) {
                                if(audioItem.isCacheable() && !audioItem.getSource().isLocal()) {
                                    audio.audioCacheService.download(audioItem.getKey(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                    && (playingThisPlaylist == false || !curIsCurPlaying)) {
                                //The cache state says this track is being played or streamed,
                                //but it is not the track currently playing.
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                needToRedraw = true;
                            }
                        }//end if

                        //This section overrides the cache state of the track
                        //that is currently playing, streaming, or paused.
                        if (playingThisPlaylist && curIsCurPlaying) {

                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    needToRedraw = true;
                                } else {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    needToRedraw = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                needToRedraw = true;
                            }
                        }

                    }//end if
                }//end for
            } else {
                // Without the playback service, only the available flag is rechecked and no states
                // are reset.
                int j = audio.playlist.size();
                needToRedraw = false;
                for (int k = 0; k < j; k++) {

                    //If the task has been cancelled, discontinue further processing.
                    if (isCancelled())
                        break;

                    AudioItem audioItem = audio.playlist.getItem(k);
                    if (audioItem != null) {
                        String key = audioItem.getKey();
                        if (audio.audioCacheService.contains(key) == true
                                && audio.audioCacheService.getItem(key).isAvailable()
                                && !(cacheEnabled && audio.isCachedFileAvailable(key))) {
                            audio.audioCacheService.setAvailable(key, false);
                            needToRedraw = true;
                        }

                    }//end if

                }//end for

            }//end if

        } else {
            needToRedraw = false;
        }

        return new Boolean(needToRedraw);
    }

    //Runs on the UI thread after doInBackground() method finishes.
    protected void onPostExecute(Boolean result)
    {
        // A cancelled task never redraws, even after it has changed cache entries.
        if (isCancelled())
            return;
        if (result.booleanValue()) {
            //The playlist items have been changed. Redraw the list.
            BaseAdapter baseadapter = (BaseAdapter) audio.getListAdapter();
            if (baseadapter != null) {
                baseadapter.notifyDataSetChanged();
            }
        }
    }

    //This method runs on the UI thread when the task is cancelled.
    protected void onCancelled()
    {
    }

}
