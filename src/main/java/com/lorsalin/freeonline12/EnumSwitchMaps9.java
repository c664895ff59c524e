/*
 * Lookup tables, one per enum, that map each constant's ordinal to a case number counting from 1,
 * for switch statements over those enums. Each table is sized by values().length, so a constant
 * without an entry maps to 0. Every store sits in its own try that swallows NoSuchFieldError, so a
 * constant missing at run time only leaves its slot at 0 instead of failing class initialization.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMaps9 {
    /**
     * Indexed by PlayOrder ordinals despite the field name: SEQUENTIAL maps to 1 and SHUFFLE to 2;
     * e.g. if SHUFFLE's ordinal is 1, entry [1] holds 2.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$ShuffleMode;
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING 1, ERROR_LOADING 2 and ERROR_EXPANDING 3;
     * any other status stays 0.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistError;
    /**
     * PlaybackState ordinals map Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaybackState;
    /**
     * RepeatMode ordinals map OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
     */
    static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

    static {
        int[] iArr = new int[PlayOrder.values().length];
        $SwitchMap$com$lorsalin$freeonline12$ShuffleMode = iArr;
        try {
            iArr[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        int[] iArr2 = new int[PlaylistStatus.values().length];
        $SwitchMap$com$lorsalin$freeonline12$PlaylistError = iArr2;
        try {
            iArr2[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError unused5) {
        }
        int[] iArr3 = new int[PlaybackState.values().length];
        $SwitchMap$com$lorsalin$freeonline12$PlaybackState = iArr3;
        try {
            iArr3[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError unused7) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError unused9) {
        }
        int[] iArr4 = new int[RepeatMode.values().length];
        $SwitchMap$com$lorsalin$freeonline12$RepeatMode = iArr4;
        try {
            iArr4[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError unused11) {
        }
        try {
            $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError unused12) {
        }
    }
}
