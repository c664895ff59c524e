/*
 * Contract with an attach step taking an activity and its decor view, plus release.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;

public interface ActivityViewCallback {
    void attach(Activity activity, View decorView);

    void release();
}
