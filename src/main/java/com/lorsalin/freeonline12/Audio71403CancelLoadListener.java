package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Cancel listener for loading information.
 * 
 */
final class Audio71403CancelLoadListener implements DialogInterface.OnCancelListener {
	/**
	 * Reference to parent activity.
	 */
	final Audio71403 audio;

	/**
	 * Create a new cancel loading listener.
	 */
	Audio71403CancelLoadListener(Audio71403 audio) {
		this.audio = audio;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnCancelListener#onCancel(android.content
	 * .DialogInterface)
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing unless a track info task is pending. The task is cancelled before its
		// reference is cleared, so the cancel still reaches it.
		if (null != audio.trackInfoTask) {
			audio.trackInfoTask.cancel(true);
			Audio71403.clearTrackInfoTask(audio);
			Audio71403.clearPendingTrackInfo(audio);
			audio.removeDialog(Audio71403.DIALOG_GETTING_TRACK_INFO);
		}
	}

}
