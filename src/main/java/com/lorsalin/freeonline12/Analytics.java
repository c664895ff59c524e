/*
 * A fixed switch: isEnabled returns false, so callers skip analytics.
 */
package com.lorsalin.freeonline12;

/**
 * Analytics sends data to a service that is not rebuilt here: it is never enabled.
 */
final class Analytics {
	static boolean isEnabled() {
		return false;
	}
}
