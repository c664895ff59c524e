/*
 * Holds four static int tables, each indexed by an enum constant's ordinal, that map constants of
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode to case numbers starting at 1. The
 * static initializer fills them once, when the class is first used, and every slot it does not
 * fill stays zero.
 */
package com.lorsalin.freeonline12;

// Ordinal lookup tables used by switch statements over these enums
final class EnumSwitchMaps15 {
   /**
    * Named for ShuffleMode but sized and filled from PlayOrder: SEQUENTIAL maps to 1 and SHUFFLE
    * to 2, so looking up SHUFFLE.ordinal() gives 2.
    */
   static final int[] $SwitchMap$com$lorsalin$freeonline12$ShuffleMode = new int[PlayOrder.values().length];
   /**
    * These three are final but only assigned in the static block, each sized from its own enum's
    * values().
    */
   static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaylistStatus;
   static final int[] $SwitchMap$com$lorsalin$freeonline12$PlaybackState;
   static final int[] $SwitchMap$com$lorsalin$freeonline12$RepeatMode;

   static {
      // Each store has its own try, so a NoSuchFieldError for one constant leaves only that slot
      // at zero and the later stores still run; a zero slot matches no case number.
      try {
         $SwitchMap$com$lorsalin$freeonline12$ShuffleMode[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$ShuffleMode[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      // PlaylistStatus: ERROR_SAVING is 1, ERROR_LOADING is 2, ERROR_EXPANDING is 3; any other
      // status reads as zero.
      $SwitchMap$com$lorsalin$freeonline12$PlaylistStatus = new int[PlaylistStatus.values().length];
      try {
         $SwitchMap$com$lorsalin$freeonline12$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {}
      // PlaybackState: Preparing is 1, Stopped is 2, Playing is 3, Paused is 4.
      $SwitchMap$com$lorsalin$freeonline12$PlaybackState = new int[PlaybackState.values().length];
      try {
         $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {}
      // RepeatMode: OFF is 1, ONE_TRACK is 2, ALL_TRACKS is 3.
      $SwitchMap$com$lorsalin$freeonline12$RepeatMode = new int[RepeatMode.values().length];
      try {
         $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {}
   }
}
