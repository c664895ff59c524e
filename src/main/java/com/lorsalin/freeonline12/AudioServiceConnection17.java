package com.lorsalin.freeonline12;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

	// ########################################
	// Service of Activity Lifecycle Methods
	// ########################################
	final class AudioServiceConnection17 implements ServiceConnection {

		final Audio71424 activity;

		AudioServiceConnection17(final Audio71424 theActivity) {
			activity = theActivity;
		}

		/**
		 * The cast assumes the binder is a ServiceBinder from this process; any other binder
		 * throws ClassCastException.
		 */
		public final void onServiceConnected(final ComponentName className,
				final IBinder serviceBinder) {
			// The service runs in our own process, so its binder
			// can be cast to a concrete class and accessed directly.
			activity.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
			activity.serviceConnected = true;
			activity.updatePlaybackControls();

			// Connected to the playback service, now refresh the UI
			
			// Check whether playback has been paused, then resume
			if ( activity.audioService.getState() == PlaybackState.Paused ) {
				activity.pauseProgressDisplay();
			}
			
			// Check if current playlist is already exchanged with the one
			// from the playback service
			if ((activity.playlist != null)
					&& (activity.audioService != null)) {
				Playlist psPlaylist = activity.audioService.getPlaylist();
				// A null or empty service playlist is treated as having none, and the activity's
				// playlist is pushed to the service.
				if ((psPlaylist != null)
						&& (psPlaylist.size() != 0)) {
					// Playlist from playback service matches ours:
					// take it over and update the service
					if (activity.playlist.matches(psPlaylist)) {
						// A matching, non-empty service playlist wins: the activity adopts it,
						// then resets the service and reapplies the saved play order.
						activity.playlist = psPlaylist;
						activity.audioService.refreshPlaylist();
						activity.audioService.setPlayOrder(activity
								.getSavedPlayOrder());

						// Set Playlist parameter on our adapter explicitly
						PlaylistAdapter adapter = (PlaylistAdapter) activity
								.getListAdapter();
						// The adapter is given the new playlist directly; otherwise it would keep
						// showing the old one.
						if (adapter != null)
							adapter.setPlaylist(psPlaylist);
					}
				} else {
					// Let current playlist replace any existing playlist in
					// the playback service
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
					activity.audioService.setPlayOrder(activity
							.getSavedPlayOrder());
				}

				// The pending action runs only after the playlists are synced, then is cleared so
				// it runs once.
				if (activity.needsPlaylistSync) {
					activity.updateListAdapter(activity.getListView());
					activity.updatePlaybackControls();
				}
			}

			activity.updatePlayPauseButtons(activity.audioService.isPlaying());
		}

		/**
		 * Only the connection flag changes here.
		 */
		public final void onServiceDisconnected(final ComponentName className) {
			// Called when the connection with the service has
			// been unexpectedly lost
			activity.serviceConnected = false;
		}
	};
