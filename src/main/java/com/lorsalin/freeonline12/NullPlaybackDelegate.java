/*
 * An AdHandler whose every hook does nothing: initialize, show and showAdIn return false,
 * isEnabled returns false, and both ad dimensions are zero, so no activity, view or container
 * passed in is touched.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullPlaybackDelegate extends AdHandler {
    @Override
    protected final boolean showAdIn(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean initialize(Activity activity) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup parent, AdContainer container) {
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

    @Override
    protected final boolean isEnabled() {
        return false;
    }
}
