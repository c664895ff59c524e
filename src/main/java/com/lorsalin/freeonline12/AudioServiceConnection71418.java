package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to the audio service. */
final class AudioServiceConnection71418 implements ServiceConnection {
    final Audio71418 audio;

    AudioServiceConnection71418(Audio71418 audio) {
        this.audio = audio;
    }

    /**
     * The service reference is stored before the seek bar, buttons and paused state are restored,
     * since each of those steps reads audio.audioService.
     */
    @Override
    public void onServiceConnected(ComponentName className,
            IBinder service)
    {
        // After binding to the local service we can cast the
        // IBinder object to the concrete class because we know
        // that the service runs in this process.
        audio.audioService =
            (AudioService)
            ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        // Make sure that the seek bar and the buttons are correctly set up.
        audio.refreshSeekBar();
        // Restore the paused state.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            // Runs only for a service that is paused. Playing or stopped services are left as they
            // are.
            audio.startProgressTicker();
        }
        if (audio.activePlaylist != null
            && audio.audioService != null)
        {
            // If the service has a loaded playlist, switch to that.
            final Playlist servicePlaylist = audio.audioService.getPlaylist();
            // When the service has no playlist, or an empty one, it receives ours. When it has a
            // compatible one, that playlist replaces ours and the adapter is pointed at the same
            // instance. An incompatible non-empty playlist leaves both sides unchanged.
            if (servicePlaylist == null
                || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.activePlaylist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getPlayOrder());
            }
            else if (audio.activePlaylist.matches(servicePlaylist)) {
                // From here on, the screen and the service share one Playlist object.
                audio.activePlaylist = servicePlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setPlayOrder(audio.getPlayOrder());
                PlaylistAdapter pa =
                    (PlaylistAdapter)audio.getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(servicePlaylist);
                }
            }
            // A sync requested before binding runs here only when a playlist exists, and the seek
            // bar is brought up to date after it.
            // If we have a pending Sync call, make the sync call.
            if (audio.pendingScroll) {
                audio.bindPlaylistToList(audio.getListView());
                audio.refreshSeekBar();
            }
        }
        // The play and pause buttons follow the service.
        audio.setPlayingControls(audio.audioService.isPlaying());
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
