/*
 * Builds lookup tables that turn an enum constant's ordinal into a small case number for switch
 * statements, filled once when the class is first initialized. Each array is sized to its enum's
 * constant count, so any slot never written stays 0 and matches no case. Each store sits in its
 * own try, so if a constant is missing at run time (NoSuchFieldError) only that entry is skipped
 * and the rest still load.
 */
package com.lorsalin.freeonline12;

/** Class holding the enum ordinal mappings used by switch statements. */
final class SwitchMapHolder
{
    /** Mapping from PlayOrder values to switch case numbers. */
    static final int[] playOrderOrdinals = new int[PlayOrder.values().length];
    /** Mapping from ErrorKind values to switch case numbers. */
    static final int[] errorKindOrdinals;
    /** Mapping from PlayerState values to switch case numbers. */
    static final int[] playerStateOrdinals;
    /** Mapping from RepeatMode values to switch case numbers. */
    static final int[] repeatModeOrdinals;

    /**
     * Java runs static initializers in source order, so playOrderOrdinals already exists when this
     * block writes into it, while the other three arrays are created below just before their first
     * store.
     */
    static
    {
         try
         {
             playOrderOrdinals[PlayOrder.SEQUENTIAL.ordinal()] = 1;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             // For instance, if SHUFFLE has ordinal 1, slot 1 holds 2, and a switch on SHUFFLE
             // takes case 2.
             playOrderOrdinals[PlayOrder.SHUFFLE.ordinal()] = 2;
         }
         catch (NoSuchFieldError e) {}
         // Indexed by PlaylistStatus ordinals, so the codes 1 to 3 below belong to PlaylistStatus
         // constants.
         errorKindOrdinals = new int[PlaylistStatus.values().length];
         try
         {
             errorKindOrdinals[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             errorKindOrdinals[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             errorKindOrdinals[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
         }
         catch (NoSuchFieldError e) {}
         playerStateOrdinals = new int[PlaybackState.values().length];
         try
         {
             playerStateOrdinals[PlaybackState.Preparing.ordinal()] = 1;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             playerStateOrdinals[PlaybackState.Stopped.ordinal()] = 2;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             playerStateOrdinals[PlaybackState.Playing.ordinal()] = 3;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             // Example: PlaybackState.Paused maps to case 4.
             playerStateOrdinals[PlaybackState.Paused.ordinal()] = 4;
         }
         catch (NoSuchFieldError e) {}
         // Any RepeatMode constant without a store below keeps 0.
         repeatModeOrdinals = new int[RepeatMode.values().length];
         try
         {
             repeatModeOrdinals[RepeatMode.OFF.ordinal()] = 1;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             repeatModeOrdinals[RepeatMode.ONE_TRACK.ordinal()] = 2;
         }
         catch (NoSuchFieldError e) {}
         try
         {
             repeatModeOrdinals[RepeatMode.ALL_TRACKS.ordinal()] = 3;
         }
         catch (NoSuchFieldError e) {}
    }
}
