/*
 * Turns each WebView download into a DownloadManager request. The request carries the server's
 * MIME type, a file name guessed from the URL and headers, and a notification. The work then runs
 * in the system service, not in this app.
 */
package com.lorsalin.freeonline12;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * The web screens' download listener: what the WebView can't show is handed to the system's
 * DownloadManager, which saves it in Downloads and tells of it in a notification.
 */
final class DownloadHandler implements DownloadListener {
	private final Context context;

	DownloadHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// Uri.parse accepts any string; the request only names the URL.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimetype);
		// VISIBLE_NOTIFY_COMPLETED shows the notification while downloading and keeps it after
		// completion.
		request.setNotificationVisibility(
				DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// guessFileName uses Content-Disposition, the URL path or the MIME type. For example, a
		// URL ending in /song.mp3 with no disposition gives song.mp3.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				URLUtil.guessFileName(url, contentDisposition, mimetype));
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
