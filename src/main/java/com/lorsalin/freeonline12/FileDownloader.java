/*
 * IntentService that handles its start intents one at a time, in arrival order, on a single worker
 * thread. onStartCommand runs on the main thread and records a CANCEL's FROM_URI in cancelUri at
 * once. onHandleIntent compares that value after each buffer it writes. Every outcome is reported
 * by send as a broadcast echoing the request's extras.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the FROM_URI extra over HTTP into the file of the TO_PATH extra, one request at a time
 * off the main thread, asking for the ACCEPT_HEADER type and refusing the UNACCEPTABLE_MIME_TYPES.
 * Broadcasts DOWNLOADING, then DOWNLOADED (with AUTOPLAY), CANCELLED or ERROR (with
 * ERROR_MESSAGE); a copy that did not complete is deleted. The CANCEL action stops the running
 * download of its FROM_URI.
 */
public class FileDownloader extends IntentService {

	/** FROM_URI of the last CANCEL, read by the running download. */
	private volatile String cancelUri;

	/**
	 * The name given to super names the worker thread.
	 */
	public FileDownloader () {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand (final Intent intent, final int flags, final int startId) {
		// A cancel must reach the download that runs now, not wait behind it.
		if ("com.lorsalin.freeonline12.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			cancelUri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
		}
		// The CANCEL intent is still queued; onHandleIntent returns at once when it reaches it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent (final Intent intent) {
		if ("com.lorsalin.freeonline12.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
		final String fromUri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
		final String toPath = intent.getStringExtra("com.lorsalin.freeonline12.extra.TO_PATH");
		// Clearing here keeps a cancel left from an earlier download of the same URI from stopping
		// this one.
		cancelUri = null;
		send("com.lorsalin.freeonline12.FileDownloader.broadcast.DOWNLOADING", intent, null);

		String error = null;
		boolean cancelled = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
			try {
				// The header must be set before getContentType, which connects; request properties
				// can't change after that.
				connection.setRequestProperty("Accept", intent.getStringExtra("com.lorsalin.freeonline12.extra.ACCEPT_HEADER"));
				String type = connection.getContentType();
				ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.lorsalin.freeonline12.extra.UNACCEPTABLE_MIME_TYPES");
				// Any status but 200 is an error, for example "404 Not Found".
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = connection.getResponseCode() + " " + connection.getResponseMessage();
				} else if ((type != null) && (unacceptable != null) && unacceptable.contains(type.split(";")[0].trim())) {
					// Parameters are cut off before matching, so "audio/mpeg; charset=x" is tested
					// as "audio/mpeg".
					error = "Unacceptable type " + type;
				} else {
					InputStream in = connection.getInputStream();
					// FileOutputStream creates the file at toPath or truncates an existing one.
					OutputStream out = new FileOutputStream(toPath);
					try {
						byte[] buffer = new byte[8192];
						int count;
						// cancelled is checked before each read, so a cancel stops the loop after
						// at most one more 8192-byte buffer is written.
						while (!cancelled && ((count = in.read(buffer)) != -1)) {
							out.write(buffer, 0, count);
							// cancelUri is volatile, so the main thread's write is seen here
							// without locking.
							cancelled = fromUri.equals(cancelUri);
						}
					} finally {
						// Both streams close even when a read or write throws, before the
						// connection is dropped.
						out.close();
						in.close();
					}
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// toString keeps the exception class with its message as the broadcast's error text.
			error = e.toString();
		}

		// The file is removed on any failure, even one where it was never opened. When a download
		// is both cancelled and failed, CANCELLED is the action sent.
		if (cancelled || (error != null)) {
			new File(toPath).delete();
			send(cancelled ? "com.lorsalin.freeonline12.FileDownloader.broadcast.CANCELLED"
					: "com.lorsalin.freeonline12.FileDownloader.broadcast.ERROR", intent, error);
		} else {
			send("com.lorsalin.freeonline12.FileDownloader.broadcast.DOWNLOADED", intent, null);
		}
	}

	/**
	 * AUTOPLAY defaults to false when the request lacks it. ERROR_MESSAGE is null except on ERROR.
	 */
	private void send (final String action, final Intent request, final String errorMessage) {
		Intent intent = new Intent(action);
		// Every category on a broadcast must appear in a receiver's filter, so receivers need
		// CATEGORY_DEFAULT listed.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", request.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI"));
		intent.putExtra("com.lorsalin.freeonline12.extra.TO_PATH", request.getStringExtra("com.lorsalin.freeonline12.extra.TO_PATH"));
		intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", request.getBooleanExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false));
		intent.putExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}
}
