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
    protected int getLayoutId()
    {
        return 0;
    }

    @Override
    protected int getContainerId()
    {
        return 0;
    }

    @Override
    public boolean initialize(final Activity activity)
    {
        return false;
    }

    @Override
    public boolean showBanner(final Activity activity, final ViewGroup viewgroup, final AdContainer adcontainer)
    {
        return false;
    }

    @Override
    protected boolean isEnabled()
    {
        return false;
    }

    @Override
    protected boolean setupView(final Activity activity, final View view)
    {
        return false;
    }
}
