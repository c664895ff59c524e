/*
 * Keeps ordinal-indexed tables that map constants of PlayOrder, PlaylistStatus, PlaybackState and
 * RepeatMode to case numbers starting at 1. Each table has one slot per constant of its enum. The
 * static block fills them once, on first use of the class. Unlisted constants read 0. Every write
 * is guarded separately against NoSuchFieldError, so a constant absent at run time just leaves a 0
 * and the other entries are still set.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMapsLegacy {

   /**
    * PlayOrder: SEQUENTIAL gives 1 and SHUFFLE gives 2.
    */
   static final int[] $SwitchMap$com$lorsalin$freeonline12$atv = 
                                             new int[PlayOrder.values().length];
   /**
    * PlaylistStatus: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING 3, and other
    * statuses read 0.
    */
   static final int[] $SwitchMap$com$lorsalin$freeonline12$aub;
   /**
    * PlaybackState: Preparing gives 1, Stopped 2, Playing 3 and Paused 4. For example,
    * table[Playing.ordinal()] reads 3.
    */
   static final int[] $SwitchMap$com$lorsalin$freeonline12$any;
   /**
    * RepeatMode: OFF gives 1, ONE_TRACK 2 and ALL_TRACKS 3.
    */
   static final int[] $SwitchMap$com$lorsalin$freeonline12$atw;

   static {
      try {
         $SwitchMap$com$lorsalin$freeonline12$atv[PlayOrder.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$atv[PlayOrder.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$lorsalin$freeonline12$aub = new int[PlaylistStatus.values().length];
      try {
         $SwitchMap$com$lorsalin$freeonline12$aub[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$aub[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$aub[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$lorsalin$freeonline12$any = new int[PlaybackState.values().length];
      try {
         $SwitchMap$com$lorsalin$freeonline12$any[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$any[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$any[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$any[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      $SwitchMap$com$lorsalin$freeonline12$atw = new int[RepeatMode.values().length];
      try {
         $SwitchMap$com$lorsalin$freeonline12$atw[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$atw[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$lorsalin$freeonline12$atw[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
   }
}
