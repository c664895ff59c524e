/*
 * Feeds a Playlist to a list view. getCount and getItem read the playlist, or give 0 and null
 * while it is null. getView reuses or inflates a row, fills the two text views it finds, and marks
 * the current track. setPlaylist swaps the list and calls notifyDataSetChanged, so the view asks
 * again for counts and rows.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a playlist screen: one row a track, from the screen's row layout, with the track's
 * title in android:id/text1 and its description in android:id/text2. The current track's row is
 * shown selected.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	/** Shows another playlist (or another copy of the same one). */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no playlist the list is empty, so getView is never asked for a row and never reads
		// the null playlist.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after setPlaylist the same id can belong to a different
		// track.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: inflater.inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		TextView description = (TextView) row.findViewById(android.R.id.text2);
		// A row layout without text1 or text2 is still filled as far as it goes; the missing view
		// is skipped.
		if (title != null) {
			title.setText(item.getTitle());
		}
		if (description != null) {
			description.setText(item.getDescription());
		}
		// Set on every call, because a recycled row still carries the selected state of the track
		// it showed before.
		row.setSelected(playlist.isCurrentIndex(position));
		return row;
	}
}
