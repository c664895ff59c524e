/*
 * An AdHandler that never shows a banner: it reports zero width and height, and every initialize,
 * show, enabled and showAdIn call returns false.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * This ad handler shows no banner ad.
 */
public final class PlaceholderBanner extends AdHandler
{

    @Override
    protected int getAdWidth()
    {
        return 0;
    }

    @Override
    protected int getAdHeight()
    {
        return 0;
    }

    @Override
    public boolean initialize(final Activity activity)
    {
        return false;
    }

    /**
     * Neither the activity, the view group nor the AdContainer is touched here.
     */
    @Override
    public boolean show(final Activity activity, final ViewGroup viewgroup, final AdContainer adcontainer)
    {
        return false;
    }

    @Override
    protected boolean isEnabled()
    {
        return false;
    }

    @Override
    protected boolean showAdIn(final Activity activity, final View view)
    {
        return false;
    }
}
