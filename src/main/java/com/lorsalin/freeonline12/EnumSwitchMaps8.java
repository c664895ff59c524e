/*
 * Lookup tables that turn enum ordinals into small case numbers for switch statements over
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each table has one slot per constant,
 * sized from values().length. The static block fills the listed constants with 1, 2, 3 and so on,
 * and any slot left unfilled reads 0.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMaps8 {
  /* synthetic */ static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayOrder = new int[PlayOrder.values().length];
  /* synthetic */ static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistResult;
  /* synthetic */ static final int[] $SwitchMap$com$lorsalin$freeonline12$PlayerState;
  /* synthetic */ static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;
  
  static {
    // Each assignment catches NoSuchFieldError on its own, so a constant missing at run time
    // leaves its slot at 0 instead of stopping class initialisation.
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    // Sized and indexed by PlaylistStatus; only its three error constants get case numbers.
    $SwitchMap$com$lorsalin$freeonline12$PlaylistResult = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    // Indexed by PlaybackState: Preparing 1, Stopped 2, Playing 3, Paused 4.
    $SwitchMap$com$lorsalin$freeonline12$PlayerState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$PlayerState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
    $SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
    try {
      $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
      // swallowed
    }
  }
}
