package com.lorsalin.freeonline12;

import android.os.AsyncTask;

/**
 * A track info lookup that a screen keeps while its "getting track info" dialog shows, so that it
 * can cancel it: reads in the background, hands the result to the listener on the main thread.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
