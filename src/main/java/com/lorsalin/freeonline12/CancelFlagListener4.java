/*
 * When the dialog this listener is attached to is cancelled, it clears the player's
 * showingTrackInfo flag and changes nothing else.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class CancelFlagListener4 implements DialogInterface.OnCancelListener
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public CancelFlagListener4( Audio71395 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS DialogInterface.OnCancelListener
	//

	public void onCancel( DialogInterface dialog )
	{
		player.showingTrackInfo = false;
	}
}
