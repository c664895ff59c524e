/*
 * The states carry no data, and their ordinal order runs from PENDING to CANCELLED as declared.
 */
package com.lorsalin.freeonline12;

/**
 * Where a PlaylistStore's read or write stands. A playlist manager sets CANCELLED from another
 * thread to stop it.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
