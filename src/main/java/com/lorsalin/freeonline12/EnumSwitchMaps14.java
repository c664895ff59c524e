/*
 * Builds four int arrays once, at class load, indexed by enum ordinal; each maps the listed
 * constants to 1, 2, 3 and so on in listing order.
 */
package com.lorsalin.freeonline12;

// Ordinal lookup tables for switch statements over the app's enums
final class EnumSwitchMaps14
{
	/**
	 * Each array is sized from values().length, so every ordinal is a valid index; constants not
	 * listed keep the default 0.
	 */
	static final int[] playOrderMap = new int[ PlayOrder.values().length ];
	static final int[] playlistErrorMap;
	static final int[] playerStateMap;
	static final int[] repeatModeMap;

	static
	{
		try
		{
			// Each store sits in its own try, so a NoSuchFieldError for one constant leaves that
			// slot at 0 and the remaining stores still run.
			playOrderMap[ PlayOrder.SEQUENTIAL.ordinal() ] = 1;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			playOrderMap[ PlayOrder.SHUFFLE.ordinal() ] = 2;
		}
		catch( final NoSuchFieldError x )
		{
		}

		playlistErrorMap = new int[ PlaylistStatus.values().length ];

		try
		{
			playlistErrorMap[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			playlistErrorMap[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			playlistErrorMap[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
		}
		catch( final NoSuchFieldError x )
		{
		}

		// For example, Playing is stored as 3 wherever its ordinal falls, so
		// playerStateMap[Playing.ordinal()] yields 3.
		playerStateMap = new int[ PlaybackState.values().length ];

		try
		{
			playerStateMap[ PlaybackState.Preparing.ordinal() ] = 1;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			playerStateMap[ PlaybackState.Stopped.ordinal() ] = 2;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			playerStateMap[ PlaybackState.Playing.ordinal() ] = 3;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			playerStateMap[ PlaybackState.Paused.ordinal() ] = 4;
		}
		catch( final NoSuchFieldError x )
		{
		}

		repeatModeMap = new int[ RepeatMode.values().length ];

		try
		{
			repeatModeMap[ RepeatMode.OFF.ordinal() ] = 1;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			repeatModeMap[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
		}
		catch( final NoSuchFieldError x )
		{
		}

		try
		{
			repeatModeMap[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
		}
		catch( final NoSuchFieldError x )
		{
		}
	}
}
