/*
 * Implements AdHandler with every method declining: each boolean method returns false and both
 * size methods return 0, so no ad is set up, enabled or shown.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>Ad handler implementation that does not show advertisements.</p>
 */
public final class NoOpAudioAdapter extends AdHandler {

    @Override
    public final boolean initialize(Activity window) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final boolean showAdIn(Activity window, View mainView) {
        return false;
    }

    @Override
    protected final int getAdWidth() {
        return 0;
    }

    @Override
    public final boolean show(Activity window, ViewGroup adView, AdContainer adContainer) {
        // Returns false without touching adView or adContainer.
        return false;
    }
}
