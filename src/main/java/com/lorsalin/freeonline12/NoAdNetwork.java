/*
 * Ad handler that never serves: it reports itself disabled and returns false from initialization
 * and from both show methods. It reports an ad size of zero by zero, so callers can hold it like
 * any other handler.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NoAdNetwork extends AdHandler {
    @Override
    protected final boolean isEnabled() {
        return false;
    }
    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }
    @Override
    protected final boolean showAdIn(Activity activity, View layout) {
        return false;
    }
    @Override
    public final boolean show(Activity activity, ViewGroup layout, AdContainer adContainer) {
        return false;
    }
    @Override
    protected final int getAdWidth() {
        return 0;
    }
    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
