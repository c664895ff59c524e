/*
 * Builds four int tables, one per enum, that map each constant's ordinal to a fixed case number
 * starting at 1, so switch code can branch on a stable number instead of the ordinal itself. Every
 * table is sized by the enum's current values().length, and any slot not assigned below stays 0,
 * which matches no numbered case.
 */
package com.lorsalin.freeonline12;

/** Ordinal tables for switches over the player's enums. */
final class ServiceSwitchMaps
{
    /**
     * Indexed by PlayOrder ordinals; SEQUENTIAL maps to 1 and SHUFFLE to 2, e.g. if SEQUENTIAL has
     * ordinal 0, slot 0 holds 1.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$ShuffleMode =
        new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistError;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaybackState;
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static
    {
        // Each assignment sits in its own try, so a constant absent from the enum at run time,
        // which throws NoSuchFieldError, leaves only its own slot at 0 while the rest of the table
        // still fills.
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Created inside the static block, which runs top to bottom, so each table exists before
        // its slots are written.
        $SwitchMap$com$lorsalin$freeonline12$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Four playback states map to 1 through 4 in the order Preparing, Stopped, Playing,
        // Paused.
        $SwitchMap$com$lorsalin$freeonline12$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        $SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }

}
