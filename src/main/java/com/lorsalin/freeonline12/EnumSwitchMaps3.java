/*
 * Holds four lookup tables that turn enum constants into small case numbers, each indexed by a
 * constant's ordinal and sized to its enum's value count. The tables cover PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode. The static initializer fills them all once, when
 * the class is first used. Any constant not listed keeps the default 0. Each store sits in its own
 * catch for NoSuchFieldError, so a constant missing at run time leaves its slot 0 instead of
 * failing class initialization.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMaps3 {

	   /**
	    * PlayOrder table: SEQUENTIAL maps to 1 and SHUFFLE to 2.
	    */
	   static final int[] $SwitchMap$com$lorsalin$freeonline12$atv = 
	                                             new int[PlayOrder.values().length];
	   /**
	    * PlaylistStatus table: ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to
	    * 3, and any other status stays 0.
	    */
	   static final int[] $SwitchMap$com$lorsalin$freeonline12$aub;
	   /**
	    * PlaybackState table: Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4. For
	    * example, if Paused had ordinal 2, index 2 would hold 4.
	    */
	   static final int[] $SwitchMap$com$lorsalin$freeonline12$any;
	   /**
	    * RepeatMode table: OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
	    */
	   static final int[] $SwitchMap$com$lorsalin$freeonline12$atw;

	   static {
	      try {
	         $SwitchMap$com$lorsalin$freeonline12$atv[PlayOrder.SEQUENTIAL.ordinal()] = 1;
	      } catch (NoSuchFieldError e) {}
	      try {
	         $SwitchMap$com$lorsalin$freeonline12$atv[PlayOrder.SHUFFLE.ordinal()] = 2;
	      } catch (NoSuchFieldError e) {}
	      // Each later array is allocated just before its own entries are written.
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
