/*
 * Builds, once at class load, tables that map each enum constant's ordinal to a small case number,
 * so a switch can branch on a plain int. Each table is sized to its enum's values() count, and any
 * slot not assigned below keeps the default 0.
 */
package com.lorsalin.freeonline12;

	// Ordinal lookup tables for switches over enums
	final class EnumSwitchMaps17 {
		/**
		 * Allocated at declaration, unlike the other three, which the static block allocates just
		 * before filling them.
		 */
		static final int[] PLAY_ORDER_TABLE = new int[PlayOrder.values().length];
		static final int[] ERROR_TYPE_TABLE;
		static final int[] SWITCH_TABLE;
		static final int[] REPEAT_MODE_TABLE;

		// A constant missing at runtime is skipped
		static {
			try {
				// Example: if SHUFFLE has ordinal 1, PLAY_ORDER_TABLE[1] holds 2, so SEQUENTIAL
				// and SHUFFLE give cases 1 and 2.
				PLAY_ORDER_TABLE[PlayOrder.SEQUENTIAL.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				PLAY_ORDER_TABLE[PlayOrder.SHUFFLE.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			ERROR_TYPE_TABLE = new int[PlaylistStatus.values().length];
			try {
				ERROR_TYPE_TABLE[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				ERROR_TYPE_TABLE[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				ERROR_TYPE_TABLE[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			// Case numbers run 1 to 4 in the listed order, independent of the ordinals themselves.
			SWITCH_TABLE = new int[PlaybackState.values().length];
			try {
				SWITCH_TABLE[PlaybackState.Preparing.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				SWITCH_TABLE[PlaybackState.Stopped.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				SWITCH_TABLE[PlaybackState.Playing.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
			try {
				SWITCH_TABLE[PlaybackState.Paused.ordinal()] = 4;
			} catch (NoSuchFieldError e) {}
			REPEAT_MODE_TABLE = new int[RepeatMode.values().length];
			try {
				REPEAT_MODE_TABLE[RepeatMode.OFF.ordinal()] = 1;
			} catch (NoSuchFieldError e) {}
			try {
				REPEAT_MODE_TABLE[RepeatMode.ONE_TRACK.ordinal()] = 2;
			} catch (NoSuchFieldError e) {}
			try {
				REPEAT_MODE_TABLE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
			} catch (NoSuchFieldError e) {}
		}
	}
