/*
 * Whenever the observed data set changes, runs the base handler and then has ActivityChooserView
 * update this chooser.
 */
package com.lorsalin.freeonline12;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
   final ActivityChooserView chooser;

   ChooserDataObserver(ActivityChooserView chooser) {
      this.chooser = chooser;
   }

   @Override
   public final void onChanged() {
      super.onChanged();
      ActivityChooserView.updateChooser(this.chooser);
   }
}
