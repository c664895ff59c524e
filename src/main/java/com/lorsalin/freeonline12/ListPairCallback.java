package com.lorsalin.freeonline12;

import java.util.List;

/** Callback for receiving two item lists. */
public interface ListPairCallback {
	/**
	 * Called when both item lists are available.
	 * 
	 * @param first  The first list of items
	 * @param second The second list of items
	 */
	public void onPairs(List first, List second);
}
