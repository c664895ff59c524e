/*
 * Builds lookup tables that map enum constants, by ordinal, to fixed case numbers: PlayOrder to
 * 1–2, PlaylistStatus to 1–3, PlaybackState to 1–4, and RepeatMode to 1–3. Each array is sized
 * from values().length of its enum, so any constant not listed keeps the default 0. The PlayOrder
 * table is allocated in its field initializer. Each of the other three is allocated in the static
 * block just before it is filled, and that order is required, because writing to an array that has
 * not been allocated would throw.
 */
package com.lorsalin.freeonline12;

/**
 * Holds only static tables that are filled once, when the class is initialized.
 */
final class Audio71428SwitchMaps {

    // $FF: synthetic field
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
    // $FF: synthetic field
    static final int[] $SwitchMap$com$lorsalin$freeonline12$StorageError;
    // $FF: synthetic field
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayerState;
    // $FF: synthetic field
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static {
        // A NoSuchFieldError, thrown when a named constant is missing from the enum at runtime, is
        // swallowed, so that entry stays 0 and class initialization still succeeds.
        try {
            // For example, whatever ordinal SEQUENTIAL has, that slot holds 1.
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        // This table is named for StorageError but is indexed by PlaylistStatus ordinals.
        $SwitchMap$com$lorsalin$freeonline12$StorageError = new int[PlaylistStatus.values().length];
        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // This table is named for PlayerState but is indexed by PlaybackState ordinals.
        $SwitchMap$com$lorsalin$freeonline12$PlayerState = new int[PlaybackState.values().length];

        try {
            // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4, in the order
            // written below.
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        // Filled the same way: OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];

        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            Audio71428SwitchMaps.$SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }

}
