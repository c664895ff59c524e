/*
 * Maps enum ordinals to small case numbers for switches over PlayOrder, PlaylistStatus,
 * PlaybackState and RepeatMode. Each array is sized to its enum's constant count and is filled
 * when the class loads. Any ordinal left unset reads 0, which matches no case. Each store catches
 * NoSuchFieldError, so a constant missing at run time leaves its slot at 0 instead of stopping
 * class loading.
 */
package com.lorsalin.freeonline12;

// Ordinal lookup tables used by switches over the player's enums.
final class EnumSwitchMaps6 {
    /**
     * This array is created by its field initializer, which runs before the static block fills it.
     * The other arrays are created inside the block.
     */
    static final int[] playOrderSwitchMap = new int[PlayOrder.values().length];
    static final int[] cacheStatusSwitchMap;
    static final int[] playbackStateSwitchMap;
    static final int[] repeatModeSwitchMap;

    static {
        try {playOrderSwitchMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;}
        catch (NoSuchFieldError nsfe) {}
        try {playOrderSwitchMap[PlayOrder.SHUFFLE.ordinal()] = 2;}
        catch (NoSuchFieldError nsfe) {}
        // Only the three error statuses get case numbers; every other PlaylistStatus reads 0.
        cacheStatusSwitchMap = new int[PlaylistStatus.values().length];
        try {cacheStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;}
        catch (NoSuchFieldError nsfe) {}
        try {cacheStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;}
        catch (NoSuchFieldError nsfe) {}
        try {cacheStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;}
        catch (NoSuchFieldError nsfe) {}
        playbackStateSwitchMap = new int[PlaybackState.values().length];
        try {playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1;}
        catch (NoSuchFieldError nsfe) {}
        try {playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2;}
        catch (NoSuchFieldError nsfe) {}
        try {playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3;}
        catch (NoSuchFieldError nsfe) {}
        try {playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4;}
        catch (NoSuchFieldError nsfe) {}
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;}
        catch (NoSuchFieldError nsfe) {}
        try {repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;}
        catch (NoSuchFieldError nsfe) {}
        try {repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;}
        catch (NoSuchFieldError nsfe) {}
    }
}
