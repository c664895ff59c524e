/*
 * Holds four lookup tables, filled once in the static initializer, that map enum ordinals of
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode to case numbers starting at 1. Each
 * table is sized by values().length, so any ordinal not listed stays 0. Each assignment has its
 * own try that ignores NoSuchFieldError, so a constant that is absent at run time leaves its slot
 * at 0 while the others are still filled.
 */
package com.lorsalin.freeonline12;

final class SwitchMaps3 {
	/**
	 * Only this table is created where it is declared. The other three are allocated in the static
	 * block just before they are filled.
	 */
	static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistStatus;
	/**
	 * This table is indexed by PlaybackState ordinals, for example Paused maps to 4.
	 */
	static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayerState;
	static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

	static {
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		$SwitchMap$com$lorsalin$freeonline12$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		$SwitchMap$com$lorsalin$freeonline12$PlayerState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		$SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
