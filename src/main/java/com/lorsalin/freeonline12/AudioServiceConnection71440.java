/*
 * Connects Audio71440 to the AudioService: the service reference and bound are stored, the
 * controls are updated, and a paused service restarts progressTicker. Playlist reconciliation runs
 * only when the screen has a playlist, and it never sets a play order. The play-order and repeat
 * indicators are drawn last on every connect, from the screen's own modes rather than from the
 * service.
 */
package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound AudioService, shows its state, and shares one playlist with it: a service
 * without a playlist gets this screen's, and a service already playing this playlist lends its
 * copy to the screen and its list.
 */
final class AudioServiceConnection71440 implements ServiceConnection
{
    /**
     * Activity whose fields both callbacks overwrite.
     */
    final Audio71440 audio;
    AudioServiceConnection71440(Audio71440 a) { this.audio = a; }
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.bound = true;
        this.audio.updateControls();
        // Only Paused starts progressTicker. No other state touches it here.
        if (this.audio.audioService.getState() == PlaybackState.Paused)
        {
            this.audio.progressTicker.start();
        }
        // With no screen playlist, the service keeps its own playlist and nothing is reconciled.
        if (this.audio.playlist != null)
        {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A non-empty service playlist that does not match stays in the service, and the
            // screen keeps its own.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
            }
            else if (this.audio.playlist.matches(servicePlaylist))
            {
                // After this the screen, the service and the adapter hold one Playlist object.
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.refreshPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
        this.audio.updatePlayOrderIndicator(this.audio.getPlayOrder());
        this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    }
    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // audioService is not reset. Only bound marks it as stale.
        this.audio.bound = false;
    }
}
