/*
 * Each array is indexed by an enum ordinal and holds a case number starting at 1. Ordinals that
 * are never assigned stay 0, so a switch on the array value sends them to its default branch. For
 * example, RepeatModeMap at RepeatMode.ONE_TRACK.ordinal() holds 2.
 */
package com.lorsalin.freeonline12;

// Maps enum ordinals to the case numbers used by the activity's switches.
final class Audio71419SwitchMaps
{
    /**
     * This array is sized in its declaration. The other three are sized in the static block just
     * before their entries are set, each using values().length so every ordinal fits.
     */
    static final int[] PlayOrderMap = new int[PlayOrder.values().length];
    static final int[] OperationResultMap;
    static final int[] PlaybackStateMap;
    static final int[] RepeatModeMap;

    static
    {
	// Each assignment has its own try, so a constant missing at run time raises NoSuchFieldError
	// for that entry alone, which leaves it 0 while the other entries are still filled.
	try
	{
	    PlayOrderMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    PlayOrderMap[PlayOrder.SHUFFLE.ordinal()] = 2;
	}
	catch (NoSuchFieldError e)
	{
	}
	OperationResultMap = new int[PlaylistStatus.values().length];
	try
	{
	    OperationResultMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    OperationResultMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    OperationResultMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
	}
	catch (NoSuchFieldError e)
	{
	}
	PlaybackStateMap = new int[PlaybackState.values().length];
	try
	{
	    PlaybackStateMap[PlaybackState.Preparing.ordinal()] = 1;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    PlaybackStateMap[PlaybackState.Stopped.ordinal()] = 2;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    PlaybackStateMap[PlaybackState.Playing.ordinal()] = 3;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    PlaybackStateMap[PlaybackState.Paused.ordinal()] = 4;
	}
	catch (NoSuchFieldError e)
	{
	}
	RepeatModeMap = new int[RepeatMode.values().length];
	try
	{
	    RepeatModeMap[RepeatMode.OFF.ordinal()] = 1;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    RepeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
	}
	catch (NoSuchFieldError e)
	{
	}
	try
	{
	    RepeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
	}
	catch (NoSuchFieldError e)
	{
	}
    }
}
