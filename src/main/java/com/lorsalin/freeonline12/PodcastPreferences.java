/*
 * Static helpers only. getPlayerType turns the stored name into a PlayerType with valueOf, which
 * throws IllegalArgumentException for a name that matches no constant.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback settings, read from its default shared preferences.
 */
public final class PodcastPreferences {
	private PodcastPreferences() {
	}

	/** The player the settings choose ("player_type"); the streaming player by default. */
	public static PlayerType getPlayerType(Context context) {
		return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("player_type", PlayerType.STREAM.name()));
	}
}
