/*
 * Holds four static lookup tables, one each for PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode, that turn a constant's ordinal into a fixed case number starting at 1. They are
 * filled once, when the class is first initialized. A slot with no assignment, such as one for a
 * constant with no entry here, stays 0.
 */
package com.lorsalin.freeonline12;

/* synthetic class */
final class EnumSwitchMap2 {

    /**
     * Sized from values().length so every ordinal has a slot. SEQUENTIAL's slot holds 1 and
     * SHUFFLE's holds 2.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Despite its name, this table is sized and indexed by PlaylistStatus ordinals. ERROR_SAVING,
     * ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistError;
    /**
     * Indexed by PlaybackState ordinals: Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayerState;
    /**
     * Indexed by RepeatMode ordinals: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 and the rest still get filled.
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch(NoSuchFieldError nsfe) { }
        $SwitchMap$com$lorsalin$freeonline12$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError nsfe) { }
        $SwitchMap$com$lorsalin$freeonline12$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError nsfe) { }
        $SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError nsfe) { }
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError nsfe) { }
    }
}
