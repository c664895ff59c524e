/*
 * Forwards change and invalidation events from an observed data set to the chooser's adapter, so
 * the views built from it redraw or reset; each super call runs before the forward.
 */
package com.lorsalin.freeonline12;

import android.database.DataSetObserver;

final class ActivityChooserObserver
extends DataSetObserver 
{
    /** The observed chooser. */
    private final ActivityChooserView chooser;
    
    ActivityChooserObserver(final ActivityChooserView chooser) {
        this.chooser = chooser;
    }
    
    @Override
    public final void onChanged() {
        super.onChanged();
        this.chooser.adapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.chooser.adapter.notifyDataSetInvalidated();
    }
}
