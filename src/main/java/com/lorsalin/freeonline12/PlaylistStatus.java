/*
 * Loading ends FRESH, STALE, NOT_FOUND, cancelled or in error; expanding and saving end done,
 * cancelled or in error.
 */
package com.lorsalin.freeonline12;

/**
 * The state of a screen's playlist as its playlist manager loads, expands and saves it.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, CANCELLED_LOADING, ERROR_LOADING,
	EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
