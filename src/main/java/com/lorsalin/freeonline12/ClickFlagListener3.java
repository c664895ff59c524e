/*
 * Any button click on the dialog this listener is attached to, whatever the which value, clears
 * the player's showingTrackInfo flag.
 */
package com.lorsalin.freeonline12;

import android.content.DialogInterface;

final class ClickFlagListener3 implements DialogInterface.OnClickListener
{
	private final Audio71395 player;


	//
	// PUBLIC
	//

	public ClickFlagListener3( Audio71395 player )
	{
		this.player = player;
	}


	//
	// IMPLEMENTS DialogInterface.OnClickListener
	//

	public void onClick( DialogInterface dialog, int which )
	{
		player.showingTrackInfo = false;
	}
}
