/*
 * Each run resets the owner's refresher and then refreshes it, in that order.
 */
package com.lorsalin.freeonline12;

final class RefreshRunnable implements Runnable
{
	final RefreshController owner;

	public RefreshRunnable( final RefreshController owner )
	{
		this.owner = owner;
	}


	//
	// IMPLEMENTS Runnable
	//

	public void run()
	{
		owner.refresher.reset();

		owner.refresher.refresh();
	}
}
