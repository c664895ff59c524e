package com.lorsalin.freeonline12;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a Playlist: from a screen's four track arrays (files, titles, descriptions, types) with
 * its id, modes and owner, or, in a playlist manager, from the arrays it read, where the manager
 * may cancel the build while it runs.
 */
public class PlaylistBuilder {
	private String id;
	private String title;
	private String owner;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	private volatile boolean started;
	private volatile boolean finished;
	private volatile boolean cancelled;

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
		for (int i = 0; i < files.length && !cancelled; i++) {
			items.add(new AudioItem(i < titles.length ? titles[i] : "",
					i < descriptions.length ? descriptions[i] : "", files[i],
					TrackLocationType.fromName(types[i])));
		}
		return this;
	}

	/** The playlist, shuffled where its order is SHUFFLE; null once cancelled. */
	public Playlist build() {
		started = true;
		finished = true;
		if (cancelled) {
			return null;
		}
		Playlist playlist = new Playlist(id, title, items, owner);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		if (playOrder == PlayOrder.SHUFFLE) {
			playlist.shuffle();
		}
		return playlist;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Not started yet. */
	public boolean isPending() {
		return !started && !cancelled;
	}

	/** Adding tracks, not built yet. */
	public boolean isRunning() {
		return started && !finished && !cancelled;
	}
}
