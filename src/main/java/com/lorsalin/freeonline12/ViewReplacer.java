/*
 * Swaps a view inside its parent for a newly inflated layout at the same child index and returns
 * the new view. It returns null when the view, the inflater or the parent is missing.
 */
package com.lorsalin.freeonline12;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    // Inflates the layout and puts it in the place of the given view inside its parent.
    public static View replaceWithLayout(View view, int layoutId) {
        if (view != null) {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    // The index is read before the view is removed, so the new view takes its
                    // place among its siblings.
                    int index = parent.indexOfChild(view);
                    parent.removeView(view);
                    // Inflating with the parent but without attaching gives the new view the
                    // parent's layout params, and addView then puts it at the old index.
                    View replacement = inflater.inflate(layoutId, parent, false);
                    parent.addView(replacement, index);
                    return replacement;
                }
            }
        }
        return null;
    }
}
