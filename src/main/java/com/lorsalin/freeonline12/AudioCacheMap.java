/*
 * Keeps one offline-copy record per URI in a concurrent map. Setters create entries lazily through
 * item(), while getters fall back to CacheItem.empty() and never add entries. Only setStatus
 * notifies the listener, and only when the state really changes. Bulk restoring through read or
 * the Parcel creator goes through put and stays silent. The listener is not written to the file or
 * the parcel, so a map rebuilt from either has none until setListener is called.
 */
package com.lorsalin.freeonline12;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The map of offline copies that AudioCacheService keeps: a CacheItem for each track URI, made by
 * the first call that sets something for the URI. Parcelable, so that the service can hand it to
 * AudioCacheSaver and get it back from AudioCacheLoader; saved to a file as one line per entry:
 * URI, path, play position, state and whether the copy is there, separated by tabs.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable {
	/** The map before the service has made or loaded one. */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * ConcurrentHashMap rejects null keys and values, so every URI passed to a setter must be
	 * non-null.
	 */
	private final Map<String, CacheItem> items = new ConcurrentHashMap<String, CacheItem>();
	private AudioCacheListener listener;

	/**
	 * Get-or-create helper used by every setter, so setting any field of an unknown URI makes
	 * contains() true for it.
	 */
	private CacheItem item(final String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(final String uri) {
		CacheItem item = items.get(uri);
		// Unknown URIs read as an empty item, so isCached, getStatus and getPath answer without
		// adding an entry.
		return (item != null) ? item : CacheItem.empty();
	}

	/** The copies are kept in the app's folder of the external storage. */
	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.lorsalin.freeonline12/cache").getPath();
	}

	@Override
	public void setListener(final AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(final String uri, final int progress) {
		item(uri).progress = progress;
	}

	@Override
	public void addItem(final String uri, final int progress, final CacheState status) {
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public void setStatus(final String uri, final CacheState status) {
		CacheItem item = item(uri);
		// Comparing first means that setting the same state again does not notify the listener
		// again.
		if (item.status != status) {
			item.status = status;
			if (listener != null) listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public void setPath(final String uri, final String path) {
		item(uri).path = path;
	}

	@Override
	public void setAvailable(final String uri, final boolean available) {
		item(uri).available = available;
	}

	@Override
	public boolean contains(final String uri) {
		return items.containsKey(uri);
	}

	@Override
	public boolean isCached(final String uri) {
		return getItem(uri).available;
	}

	@Override
	public CacheState getStatus(final String uri) {
		return getItem(uri).status;
	}

	@Override
	public String getPath(final String uri) {
		return getItem(uri).path;
	}

	@Override
	public String getFileName(final String uri) {
		// Keeps only the last path segment: for example, …/cache/abc_42 yields abc_42.
		return new File(getPath(uri)).getName();
	}

	@Override
	public String createPath(final String uri) {
		// The name joins the hex hash of the URI with the current time in ms, so repeated
		// downloads of one URI get distinct names. For example, a hash of 255 at time 42 gives
		// ff_42, and a negative hash gives eight hex digits.
		return new File(getCacheDirectory(), Integer.toHexString(uri.hashCode()) + "_" + System.currentTimeMillis()).getPath();
	}

	/** Drops the entry of a URI whose copy was deleted. */
	void remove(final String uri) {
		items.remove(uri);
	}

	void write(final Writer out) throws IOException {
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			// URIs and paths must hold no tab or newline, since these delimit fields and records.
			out.write(entry.getKey() + "\t" + item.path + "\t" + item.progress + "\t" + item.status.name() + "\t" + item.available + "\n");
		}
	}

	void read(final BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			// The limit -1 keeps trailing empty fields, so an empty path still yields five fields.
			// A line with fewer fields, a bad number or an unknown state name throws an unchecked
			// exception rather than IOException.
			String[] fields = line.split("\t", -1);
			put(fields[0], fields[1], Integer.parseInt(fields[2]), CacheState.valueOf(fields[3]), Boolean.parseBoolean(fields[4]));
		}
	}

	/**
	 * A later record for the same URI overwrites every field of an earlier one.
	 */
	private void put(final String uri, final String path, final int progress, final CacheState status, final boolean available) {
		CacheItem item = item(uri);
		item.path = path;
		item.progress = progress;
		item.status = status;
		item.available = available;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The count is written first so that createFromParcel knows how many five-field records
		// follow; the field order must match the reader below.
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			dest.writeString(entry.getKey());
			dest.writeString(item.path);
			dest.writeInt(item.progress);
			dest.writeString(item.status.name());
			dest.writeInt(item.available ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel in) {
			AudioCacheMap cache = new AudioCacheMap();
			for (int i = in.readInt(); i > 0; i--) {
				// Java evaluates the arguments left to right, which keeps these reads in the order
				// writeToParcel wrote them.
				cache.put(in.readString(), in.readString(), in.readInt(), CacheState.valueOf(in.readString()), in.readInt() != 0);
			}
			return cache;
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};
}
