/*
 * Looks up a stream's status: doInBackground fetches and parses the server page, and onPostExecute
 * passes the result, never null, to the listener. Any IOException or RuntimeException becomes
 * StreamMetadata.empty(). That covers a malformed URL, a missing params[0] and a non-numeric
 * field.
 */
package com.lorsalin.freeonline12;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's metadata from its server's status page, "/7.html" on the stream's host,
 * and hands it to the listener (StreamMetadata.empty() when the page can't be read).
 */
final class RemoteTrackInfoTask extends TrackInfoTask<String, StreamMetadata> {
	private final StreamInfoListener3 listener;

	RemoteTrackInfoTask(StreamInfoListener3 listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(new URL(params[0]), "/7.html").openConnection();
			// The server sends its status page, not the stream, to a browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Limits of 15000 ms for connecting and for each read keep a dead server from holding
			// the task without end.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder page = new StringBuilder();
				// Lines are joined with no separators, so the tag stripping and the split below
				// see one string.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					page.append(line);
				}
				return parse(page.toString());
			} finally {
				// Runs after a return or an exception, before the outer catch sees it.
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata result) {
		listener.onStreamInfo(result);
	}

	/**
	 * The page's text is "current,status,peak,max,unique,bitrate,song title"; the song title may
	 * hold commas itself.
	 */
	private static StreamMetadata parse(String page) {
		// Tags are removed first, and the limit of 7 keeps commas inside the song.
		// "12,1,30,100,9,128,A, B" yields the song "A, B".
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7) {
			return StreamMetadata.empty();
		}
		int[] values = new int[6];
		for (int i = 0; i < 6; i++) {
			// A non-numeric field throws NumberFormatException, which doInBackground turns into
			// empty().
			values[i] = Integer.parseInt(fields[i].trim());
		}
		return new StreamMetadata(values[0], values[1], values[2], values[3], values[4], values[5], fields[6]);
	}
}
