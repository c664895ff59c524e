/*
 * Reports offline as the negation of ScreenUtils.isLargeScreen for the context.
 */
package com.lorsalin.freeonline12;

import android.content.Context;

public final class ConnectivityUtils {
	public static boolean isOffline(Context context) {
		return !ScreenUtils.isLargeScreen(context);
	}
}
