/*
 * Negative input is clamped to 0, so -500 gives "0:00". 3725000 ms is 3725 s, that is 1 h, 2 min
 * and 5 s, which gives "1:02:05".
 */
package com.lorsalin.freeonline12;

import java.util.Locale;

/**
 * Formats a track time in ms as the screens show it: "m:ss", or "h:mm:ss" from an hour on.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	public static String format(int millis) {
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		if (hours > 0) {
			// Locale.US keeps ASCII digits whatever the device locale is.
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}
}
