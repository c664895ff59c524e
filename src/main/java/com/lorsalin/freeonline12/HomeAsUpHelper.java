package com.lorsalin.freeonline12;

import android.app.Activity;

/**
 * A helper which determines whether the home action/icon should be used to navigate up or back.
 */
public final class HomeAsUpHelper
{
    private boolean useHomeAsUp;
    private boolean homeAsUpResolved;

    public final boolean shouldUseHomeAsUp(Activity activity, String backBehavior)
    {
        // Resolved once; later calls return the stored answer, even for another activity or
        // backBehavior.
        if (!homeAsUpResolved)
        {
            String message = "shouldUseHomeAsUp called from " + activity;
            // Home acts as up unless backBehavior is "none" and there is no action bar.
            useHomeAsUp = !"none".equals(backBehavior) || ActionBarHelper.getActionBar(activity) != null;
            homeAsUpResolved = true;
        }
        return useHomeAsUp;
    }
}
