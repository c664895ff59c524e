/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number, for switches
 * over PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each array is sized by its enum's
 * values().length and filled once, when the class is first initialized. Listed constants get 1, 2,
 * 3 in listing order, and every other slot stays 0. Code switching on these enums can read
 * table[constant.ordinal()] and branch on that number.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMaps4 {
    /**
     * The PlayOrder table is created in its field initializer, which runs before the static block
     * fills it.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
    /**
     * Named PlaylistError but indexed by PlaylistStatus ordinals; only the three ERROR_ constants
     * get non-zero entries.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistError;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayerState;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static {
        // Each assignment has its own try. If a constant is absent from the enum loaded at run
        // time, the NoSuchFieldError leaves only that slot at 0, and the later entries are still
        // filled.
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lorsalin$freeonline12$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        // Maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4. For example, if Paused
        // had ordinal 0, index 0 would hold 4.
        $SwitchMap$com$lorsalin$freeonline12$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
