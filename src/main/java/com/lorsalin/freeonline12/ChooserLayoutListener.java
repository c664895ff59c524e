package com.lorsalin.freeonline12;

import android.view.ViewTreeObserver;

// Keeps the chooser's popup in step with the chooser view's visibility
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView chooser;

	ChooserLayoutListener( final ActivityChooserView chooser )
	{
		this.chooser = chooser;
	}

	@Override
	public final void onGlobalLayout()
	{
		// Runs on every layout pass, so show() or dismiss() may be called repeatedly while c() is
		// true.
		if( chooser.c() )
		{
			if( !chooser.isShown() )
			{
				// Activity chooser view is not visible - dismiss the popup.
				
				chooser.f().dismiss();
			}
			else
			{
				// Activity chooser view is visible - show the popup.
				
				chooser.f().show();
				if( chooser.a != null ) 
				{
					chooser.a.subUiVisibilityChanged( true );
				}
			}
		}
	}
}
