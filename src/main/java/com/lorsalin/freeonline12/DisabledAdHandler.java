/*
 * An AdHandler that turns ads off. It reports itself not enabled and returns false from
 * initialize, showAdIn and show without doing anything. It also reports an ad width and height of
 * zero.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdHandler extends AdHandler {

    public DisabledAdHandler()
    {
    }

    @Override
    protected final boolean isEnabled()
    {
        return false;
    }

    @Override
    public final boolean initialize(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean showAdIn(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup viewgroup, AdContainer adcontainer)
    {
        return false;
    }

    @Override
    protected final int getAdHeight()
    {
        return 0;
    }

    @Override
    protected final int getAdWidth()
    {
        return 0;
    }
}
