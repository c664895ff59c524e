package com.lorsalin.freeonline12;

import android.graphics.Color;

/**
 * Parses the colours the screens give as strings.
 */
final class ColorParser {
	/**
	 * "#RRGGBB", "#AARRGGBB" or a colour name; throws IllegalArgumentException for anything else.
	 */
	static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
