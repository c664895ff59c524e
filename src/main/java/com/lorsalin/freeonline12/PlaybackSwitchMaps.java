package com.lorsalin.freeonline12;

// Lookup tables mapping enum constants to switch case indices
final class PlaybackSwitchMaps {
    /**
     * Each table is indexed by a constant's ordinal and holds a 1-based case number. An entry left
     * at 0 means that constant has no case.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistError;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayerState;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static {
        // Every assignment has its own try, so a constant missing from the enum at run time
        // (NoSuchFieldError) leaves only that entry at 0 and does not fail class initialization.
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized from values(), so every constant gets a slot even before it has an assignment.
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
