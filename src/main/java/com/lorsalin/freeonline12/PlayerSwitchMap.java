/*
 * Holds four lookup tables, each indexed by an enum constant's ordinal. They turn PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode constants into small case numbers starting at 1.
 * Each table is sized by its enum's values().length, so every ordinal has a slot, and slots that
 * are not set stay 0. Each assignment has its own try, so a NoSuchFieldError for a constant
 * missing at run time leaves only that slot at 0 and still fills the rest.
 */
package com.lorsalin.freeonline12;

final class PlayerSwitchMap {
    /**
     * Example: if SHUFFLE has ordinal 1, slot 1 holds 2, so a lookup gives 1 for SEQUENTIAL and 2
     * for SHUFFLE.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Despite its name, this table is indexed by PlaylistStatus ordinals, and only ERROR_SAVING,
     * ERROR_LOADING and ERROR_EXPANDING get nonzero values.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistError;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaybackState;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static {
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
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
        // Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
        $SwitchMap$com$lorsalin$freeonline12$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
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
