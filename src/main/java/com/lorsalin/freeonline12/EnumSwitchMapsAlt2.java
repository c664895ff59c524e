/*
 * Keeps one int table per enum that turns a constant's ordinal into a stable case number, so
 * switches on the table value keep their branches if the constants are reordered. Every table is
 * filled once, in the static block, when the class is first used.
 */
package com.lorsalin.freeonline12;

/**
 * Ordinal mappings for switch statements over enums.
 */
final class EnumSwitchMapsAlt2 {
    /**
     * Sizing by values().length makes every ordinal a valid index. Unlisted constants keep 0,
     * which no case number uses. Example: SEQUENTIAL maps to 1 whatever its ordinal.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistError;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayerState;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static {
        // Each assignment sits in its own try block, so one missing constant leaves only its own
        // slot at 0 and the remaining entries are still filled.
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Indexed by PlaylistStatus ordinals, and the PlayerState table below by PlaybackState
        // ordinals.
        $SwitchMap$com$lorsalin$freeonline12$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lorsalin$freeonline12$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
