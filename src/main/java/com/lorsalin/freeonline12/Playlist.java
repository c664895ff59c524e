/*
 * Holds one screen's tracks with a cursor and playback modes, and decides which track plays next.
 * The items are copied at construction, and shuffleOrder starts as the identity list that
 * shuffle() permutes. order() returns shuffleOrder under SHUFFLE and builds 0..n-1 otherwise, and
 * moveToNext and moveToPrevious walk that order and apply RepeatMode at the ends. matches compares
 * ids, which is how a screen and the service recognise the same list, while isSame compares
 * references.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with its cursor (the current track), its play order (sequential or a
 * shuffled order) and its repeat mode. AudioService plays it; PlaylistBuilder makes it.
 */
public class Playlist {
	private final String id;
	private final String title;
	private final List<AudioItem> items;
	private final String owner;
	/** Item indices in the order they play; the identity until shuffle() makes another. */
	private final List<Integer> shuffleOrder = new ArrayList<Integer>();
	/**
	 * -1 means no current track; setCurrentIndex maps every out-of-range index to it.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playerState = PlaybackState.Stopped;

	Playlist(String id, String title, List<AudioItem> items, String owner) {
		// A null id or title becomes empty, so matches and getFolder never see null.
		this.id = id != null ? id : "";
		this.title = title != null ? title : "";
		// A copy, so later changes to the caller's list do not reach the playlist.
		this.items = new ArrayList<AudioItem>(items);
		this.owner = owner;
		// shuffleOrder starts as 0..n-1: with three items it is [0, 1, 2].
		for (int i = 0; i < this.items.size(); i++) {
			shuffleOrder.add(i);
		}
	}

	/**
	 * Called by the screens before they compare their playlist with the service's (matches,
	 * isSame). Those comparisons read only the two lists, so there is nothing to prepare.
	 */
	public static void sync() {
	}

	/**
	 * Whether a screen's tracks must be expanded by its playlist manager: true when a track is a
	 * feed, whose tracks are read from it.
	 */
	public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(trackTypesResId);
		String[] files = resources.getStringArray(trackFilesResId);
		// Only positions present in both arrays are checked: with 3 types and 2 files, the third
		// type is ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackLocationType.fromName(types[i]) == TrackLocationType.FEED) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** The class name of the screen that made the playlist. */
	public String getOwner() {
		return owner;
	}

	/** The folder, under the app's storage, for files of this playlist: its id is a path. */
	public String getFolder() {
		return id;
	}

	public int size() {
		return items.size();
	}

	/** The item at index, or null where there is none. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The location of the item at index, or null where there is none. */
	public String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUrl() : null;
	}

	/** The key of the item at index (under which its offline copy is kept), or null. */
	public String getItemKey(int index) {
		return isValidIndex(index) ? items.get(index).getKey() : null;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// An index outside 0..size-1, such as 5 in a 3-item list, clears the cursor to -1.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		// -1 never counts as current, although currentIndex holds -1 when nothing is selected.
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** The index of the item with the same location, or -1. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the first item at this location, or -1. */
	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// The first match wins, so when two items share a location the later one is never
			// found.
			if (items.get(i).getUrl().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/** The same playlist: the same id (a screen's list and the service's copy of it). */
	public boolean matches(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** The same list object: a screen's list is the one the service holds. */
	public boolean isSame(Object other) {
		return this == other;
	}

	/** The same playlist with its tracks in the same play order. */
	public boolean hasSameOrder(Playlist other) {
		// Under SEQUENTIAL only the id and the order kind count; the shuffled lists are compared
		// only when both are SHUFFLE.
		return matches(other) && playOrder == other.playOrder
				&& (playOrder == PlayOrder.SEQUENTIAL || shuffleOrder.equals(other.shuffleOrder));
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaybackState getPlayerState() {
		return playerState;
	}

	public void setState(PlaybackState state) {
		playerState = state;
	}

	/** Makes a new shuffled order, used while the play order is SHUFFLE. */
	public void shuffle() {
		Collections.shuffle(shuffleOrder, new Random());
	}

	private List<Integer> order() {
		if (playOrder == PlayOrder.SHUFFLE) {
			return shuffleOrder;
		}
		// A fresh list on each call, so SEQUENTIAL ignores any shuffle already made.
		List<Integer> sequence = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			sequence.add(i);
		}
		return sequence;
	}

	/**
	 * Moves the cursor to the track that plays next, and says whether there is one. A track that
	 * ended (AUTOMATIC) is played again under ONE_TRACK; after the last track the list starts
	 * again only under ALL_TRACKS. With no current track, the first one in order is next.
	 */
	public boolean moveToNext(AdvanceMode mode) {
		if (items.isEmpty()) {
			return false;
		}
		List<Integer> order = order();
		if (currentIndex == -1) {
			// With no cursor the first track in order plays: index 0 when sequential, or
			// shuffleOrder's first entry.
			currentIndex = order.get(0);
			return true;
		}
		// Only an AUTOMATIC advance repeats; any other AdvanceMode moves on as usual under
		// ONE_TRACK.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		// With order [2, 0, 1] and currentIndex 0, the position is 1, so the next index is 1; from
		// currentIndex 1 the end is reached.
		int position = order.indexOf(currentIndex);
		if (position + 1 < order.size()) {
			currentIndex = order.get(position + 1);
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = order.get(0);
			return true;
		}
		// Past the last track without ALL_TRACKS, the cursor stays on the last track and false is
		// returned.
		return false;
	}

	/**
	 * Moves the cursor to the track before the current one in play order, and says whether there
	 * is one; before the first, only ALL_TRACKS goes round to the last.
	 */
	public boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		List<Integer> order = order();
		int position = order.indexOf(currentIndex);
		if (position > 0) {
			currentIndex = order.get(position - 1);
			return true;
		}
		// At the first track under ALL_TRACKS the cursor wraps to the last: with order [0, 1, 2]
		// that is index 2.
		if (position == 0 && repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = order.get(order.size() - 1);
			return true;
		}
		// With no current track (position -1), the first track in order is selected instead of
		// failing.
		if (position == -1) {
			currentIndex = order.get(0);
			return true;
		}
		return false;
	}
}
