/*
 * Keeps a single Refresher for its lifetime; the final field is set once in the constructor.
 */
package com.lorsalin.freeonline12;

/**
 * Holds the refresher that a RefreshRunnable resets and runs on each refresh.
 */
final class RefreshController {
	/** What a refresh clears and then runs again. */
	interface Refresher {
		void reset();

		void refresh();
	}

	final Refresher refresher;

	RefreshController(Refresher refresher) {
		this.refresher = refresher;
	}
}
