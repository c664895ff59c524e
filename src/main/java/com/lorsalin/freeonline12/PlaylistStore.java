/*
 * Keeps one playlist and its save time. load() fills both from a JSON file in the app's files
 * directory, and save() writes them there. Both go through start(), which refuses to begin once
 * state is CANCELLED, and finish(), which moves only RUNNING to FINISHED, so a cancel made during
 * the work stays in place. Any failure sets FAILED and is thrown as an IOException, with JSON
 * errors wrapped.
 */
package com.lorsalin.freeonline12;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist manager's saved playlist: writes a Playlist, with the time it was saved, as a JSON
 * file in the app's storage, and reads it back. The manager reads the age of the file from
 * timestamp and may set state to CANCELLED from another thread while a read or write runs.
 */
public class PlaylistStore {
	/**
	 * Written by this object and by the manager's thread, so it is volatile and each check reads
	 * the latest value.
	 */
	volatile TaskState state = TaskState.PENDING;
	/** When the playlist read or written was saved, in milliseconds since the epoch. */
	long timestamp;
	private Playlist playlist;

	public PlaylistStore() {
	}

	/** A store that saves this playlist. */
	public PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the playlist saved in the file. Throws FileNotFoundException where there is none and
	 * IOException where it can't be read or isn't a saved playlist; a cancel during the read
	 * leaves nothing read.
	 */
	public void load(Context context, String filename) throws IOException {
		// Already cancelled: nothing is read and any earlier playlist stays.
		if (!start()) {
			return;
		}
		try {
			// A missing file throws FileNotFoundException, an IOException, so the catch below sets
			// FAILED before rethrowing it.
			InputStream in = new FileInputStream(new File(context.getFilesDir(), filename));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				// Cancel is checked between 8192-byte chunks, so a large file stops within one
				// chunk.
				for (int n; (n = in.read(buffer)) != -1 && !isCancelled();) {
					bytes.write(buffer, 0, n);
				}
			}
			finally {
				in.close();
			}
			// Cancelled during the read: nothing is parsed, state stays CANCELLED and playlist
			// keeps its earlier value.
			if (isCancelled()) {
				return;
			}
			// Decoded as UTF-8, matching the bytes save() writes.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			playlist = read(json);
			timestamp = json.getLong("timestamp");
			// If the state turned CANCELLED after parsing, it stays CANCELLED even though playlist
			// and timestamp are already set.
			finish();
		}
		catch (JSONException e) {
			// Wrapped so that callers handle only IOException, whether the file is missing or its
			// content is wrong.
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** Writes the playlist, stamped with the time now, to the file. */
	public void save(Context context, String filename) throws IOException {
		if (!start()) {
			return;
		}
		try {
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				// Writes the seven keys read() requires for each track. With org.json, putting a
				// null value removes the key, and read() then throws for that track.
				tracks.put(new JSONObject().put("title", item.getTitle())
						.put("description", item.getDescription()).put("url", item.getUrl())
						.put("type", item.getSource().name()).put("artist", item.getArtist())
						.put("album", item.getAlbum()).put("year", item.getYear()));
			}
			// The time of this write, kept in timestamp and stored in the file.
			timestamp = System.currentTimeMillis();
			JSONObject written = new JSONObject().put("timestamp", timestamp)
					.put("id", playlist.getId()).put("title", playlist.getTitle())
					.put("owner", playlist.getOwner())
					.put("playOrder", playlist.getPlayOrder().name())
					.put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks);
			File file = new File(context.getFilesDir(), filename);
			// Creates any directories named in filename, such as playlists/a.json.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(written.toString().getBytes("UTF-8"));
			}
			finally {
				out.close();
			}
			// Cancel is not checked during a save; a cancel that comes in between leaves CANCELLED
			// in place of FINISHED.
			finish();
		}
		catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		}
		catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
	}

	/** The playlist that was read, or given to save; null where there is none. */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	/**
	 * Every track field and id, title, playOrder and repeatMode are required; a missing one throws
	 * JSONException. Owner is optional and gives null when absent.
	 */
	private static Playlist read(JSONObject json) throws JSONException {
		JSONArray tracks = json.getJSONArray("tracks");
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			items.add(new AudioItem(track.getString("title"), track.getString("description"),
					track.getString("url"), TrackLocationType.valueOf(track.getString("type")),
					track.getString("artist"), track.getString("album"), track.getString("year")));
		}
		Playlist playlist = new Playlist(json.getString("id"), json.getString("title"), items,
				json.optString("owner", null));
		playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
		playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		// A SHUFFLE playlist is shuffled again on every load, so its saved track order is not
		// kept.
		if (playlist.getPlayOrder() == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		return playlist;
	}

	/**
	 * Returns false only when state is CANCELLED; any other state, even FINISHED or FAILED,
	 * becomes RUNNING so the store can be used again.
	 */
	private synchronized boolean start() {
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = TaskState.RUNNING;
		return true;
	}

	/**
	 * Leaves CANCELLED and FAILED unchanged.
	 */
	private synchronized void finish() {
		if (state == TaskState.RUNNING) {
			state = TaskState.FINISHED;
		}
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}
}
