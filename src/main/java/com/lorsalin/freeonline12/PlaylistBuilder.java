/*
 * Collects AudioItems through addTracks, then build() makes the Playlist, reading each FEED item's
 * RSS feed over HTTP and putting its tracks in that item's place. The volatile flags and the
 * connection field let another thread follow the build and stop it. cancel() sets the flag that
 * every loop checks and disconnects the open feed, which breaks a blocked read. Setters and
 * addTracks must come before build(), which uses the fields as they are then.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes a Playlist: from a screen's four track arrays (files, titles, descriptions, types) with
 * its id, modes and owner, or, in a playlist manager, from the arrays it read, expanding each feed
 * track into the tracks its feed lists, where the manager may cancel the build while it runs.
 */
public class PlaylistBuilder {
	private String id;
	private String title;
	private String owner;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * started, finished and cancelled are volatile because cancel() and the is* checks run on
	 * threads other than the one building.
	 */
	private volatile boolean started;
	private volatile boolean finished;
	private volatile boolean cancelled;
	/**
	 * Non-null only while readFeed has a feed open, so cancel() has something to disconnect.
	 */
	private volatile HttpURLConnection connection;
	/** A year in a feed item's pubDate. */
	private static final Pattern YEAR = Pattern.compile("\\b\\d{4}\\b");

	/**
	 * The Context is ignored; id and title start null until setId is called.
	 */
	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	public PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/** Playlists load in the one mode there is, AUTOMATIC: nothing to keep. */
	public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
		return this;
	}

	public PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Adds the tracks of a screen's four string arrays, given by their resource ids. */
	public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId),
				resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId),
				resources.getStringArray(typesResId));
	}

	/** Adds one track for each file; a missing title or description is left empty. */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
			String[] types) {
		started = true;
		// Stops early once cancelled, keeping the tracks added so far. With 3 files and 2 titles,
		// the third track gets the title "".
		for (int i = 0; i < files.length && !cancelled; i++) {
			items.add(new AudioItem(i < titles.length ? titles[i] : "",
					i < descriptions.length ? descriptions[i] : "", files[i],
					TrackLocationType.fromName(types[i])));
		}
		return this;
	}

	/**
	 * The playlist, shuffled where its order is SHUFFLE; null once cancelled, or where a feed
	 * among its tracks can't be read. Each feed track is replaced by the tracks its feed lists,
	 * read over HTTP: this is how a playlist manager expands a playlist.
	 */
	public Playlist build() {
		started = true;
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		try {
			// Cancel is checked before each item, and readFeed checks it inside a feed as well.
			for (int i = 0; i < items.size() && !cancelled; i++) {
				AudioItem item = items.get(i);
				if (item.getSource() == TrackLocationType.FEED) {
					tracks.addAll(readFeed(item.getUrl()));
				}
				else {
					tracks.add(item);
				}
			}
		}
		catch (IOException | XmlPullParserException e) {
			tracks = null;
		}
		// Set on every path, so isRunning turns false after a failure too.
		finished = true;
		// A cancel during the build gives null even when every feed was read.
		if (cancelled || tracks == null) {
			return null;
		}
		Playlist playlist = new Playlist(id, title, tracks, owner);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		// Shuffled once here, after the order is set.
		if (playOrder == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		return playlist;
	}

	/**
	 * The tracks of an RSS (podcast) feed: one for each item with an enclosure, with the item's
	 * title, description and author, the channel's title as its album and the year of its
	 * pubDate.
	 */
	private List<AudioItem> readFeed(String feedUrl) throws IOException, XmlPullParserException {
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		// openConnection does not connect yet. The field is set before getInputStream connects, so
		// cancel() can break the connect and the read.
		HttpURLConnection http = (HttpURLConnection) new URL(feedUrl).openConnection();
		connection = http;
		try {
			// Catches a cancel that came before the connection was published, when cancel() found
			// no connection to disconnect.
			if (cancelled) {
				return tracks;
			}
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take the encoding from the XML declaration.
			parser.setInput(http.getInputStream(), null);
			String album = null;
			Map<String, String> item = null;
			// Stops at the end of the document or on cancel. Tracks read so far are returned, but
			// build then discards them because cancelled is set.
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !cancelled;
					event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG && "item".equals(name)) {
					item = new HashMap<String, String>();
				}
				else if (event == XmlPullParser.START_TAG && item == null && "title".equals(name)
						&& album == null) {
					album = parser.nextText();
				}
				else if (event == XmlPullParser.START_TAG && item != null
						&& "enclosure".equals(name)) {
					// An enclosure has no text, so its url attribute is stored instead.
					item.put(name, parser.getAttributeValue(null, "url"));
				}
				else if (event == XmlPullParser.START_TAG && item != null) {
					// Any other tag inside an item is stored under its name minus the prefix, so
					// itunes:author is stored as author. A later tag with the same name overwrites
					// an earlier one.
					item.put(name.substring(name.indexOf(':') + 1), parser.nextText());
				}
				else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
					// Items with no enclosure URL give no track.
					if (item.get("enclosure") != null) {
						// Without a pubDate, or with no four-digit run in it, the year is "".
						Matcher year = YEAR.matcher(item.containsKey("pubDate") ? item.get("pubDate") : "");
						tracks.add(new AudioItem(item.get("title"), item.get("description"),
								item.get("enclosure"), TrackLocationType.URL, item.get("author"),
								album, year.find() ? year.group() : ""));
					}
					// Cleared so that tags after the item are no longer stored in it.
					item = null;
				}
			}
		}
		finally {
			// Runs on every exit, including the early return and exceptions, so the connection is
			// closed and cancel() no longer sees it.
			http.disconnect();
			connection = null;
		}
		return tracks;
	}

	/** Stops the build, and a feed being read. */
	public void cancel() {
		// The flag is set first so that every loop stops. The disconnect then makes a blocked read
		// throw, which build turns into null.
		cancelled = true;
		// Read once into a local, because readFeed can set the field to null between the check and
		// the disconnect.
		HttpURLConnection http = connection;
		if (http != null) {
			http.disconnect();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Not started yet. */
	public boolean isPending() {
		// True before any addTracks or build call, unless already cancelled.
		return !started && !cancelled;
	}

	/** Adding tracks, not built yet. */
	public boolean isRunning() {
		// True from the first addTracks or build until build returns, unless cancelled.
		return started && !finished && !cancelled;
	}
}
