package com.lorsalin.freeonline12;

import android.content.DialogInterface;

/**
 * Cancel listener for loading information.
 * 
 */
final class Audio71414CancelLoadListener implements DialogInterface.OnCancelListener {
	/**
	 * Reference to parent activity.
	 */
	final Audio71414 audio;

	/**
	 * Create a new cancel loading listener.
	 */
	Audio71414CancelLoadListener(Audio71414 audio) {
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
			Audio71414.clearTrackInfoTask(audio);
			Audio71414.clearPendingTrackInfo(audio);
			audio.removeDialog(Audio71414.DIALOG_GETTING_TRACK_INFO);
		}
	}

}
