package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Implements the inter-component service listener interface for the audio playback service.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	/**
	 * The activity instance which is the target for service connection events.
	 */
	final Audio71435 activity;
	
	/**
	 * Constructs the service connection for the specified activity.
	 * @param manageableActivity The manageable activity for which the service is bound.
	 */
	PlaybackServiceConnection(Audio71435 manageableActivity) {
		activity = manageableActivity;
	}
	
	/**
	 * Binds to the playback service on startup.
	 * 
	 * @param className The service component.
	 * @param binder The binder object for the service.
	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		// The cast assumes an in-process service whose binder is a ServiceBinder.
		ServiceBinder myBinder = (ServiceBinder) binder;
		activity.audioService = (AudioService) myBinder.getService();
		activity.serviceBound = true;

		activity.updateSeekBar();

		activity.updateSeekBar();
		
		// A service left paused starts the current time blinking as soon as the activity binds.
		if (activity.audioService.getState() == PlaybackState.Paused) {
			activity.startProgressBlink();
		}

		if ((activity.playlist != null) && (activity.audioService != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// If needed set playlist for existing or newly-created playback service
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
				// Hand the activity's playlist and track to the service
				activity.audioService.setPlaylist(activity.playlist);
				// A new or empty service takes the activity's playlist, is prepared, and then
				// moves to the activity's chosen track.
				activity.audioService.refreshPlaylist();
				activity.audioService.setPlayOrder(activity.getShuffleMode());
			}
			else {
				if (activity.playlist.matches(servicePlaylist)) {
					// If already playing a playlist for the same selection, just set reference with
					// activity
					activity.playlist = servicePlaylist;
					// With the same selection, the activity adopts the service's playlist object
					// and hands it to the adapter, so all three share one instance. A different
					// selection in a non-empty service is left untouched.
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayOrder(activity.getShuffleMode());
					// Re-assign adapter to ensure it references the correct playlist object
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) adapter.setPlaylist(servicePlaylist);
				}
			}
			// If service bound showing playlist and play scheduled, play its first track
			if (activity.needsPlaylistSync) {
				// Done only when needsPlaylistSync is set and the activity has a playlist.
				activity.playTrack(0);
				activity.needsPlaylistSync = false;
			}
		}
		
		// Update UI to show actual state of playback service
		activity.updateModeIndicators();
	}
	
	/**
	 * Clears flag noting service is not currently bound.
	 * 
	 * @param className The service component.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag changes on disconnect.
		activity.serviceBound = false;
	}
}
