/*
 * AsyncTask that deletes the given paths on a worker thread and hands one combined result to the
 * callback on the main thread.
 */
package com.lorsalin.freeonline12;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread, then tells its FileDeleteCallback whether all are gone. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteCallback callback;

	public FileDeleteTask(final FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			// The operator &= always evaluates delete, so every path is tried after a failure. For
			// example, with a missing and b present, b is still deleted and false is returned. No
			// paths gives true.
			deleted &= new File(path).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(final Boolean deleted) {
		callback.onFileDeleted(deleted);
	}
}
