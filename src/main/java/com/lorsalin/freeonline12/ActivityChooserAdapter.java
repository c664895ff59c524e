package com.lorsalin.freeonline12;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for backing the {@link ActivityChooserModel}. The adapter provides
 * access to activities in the data model and a footer as the last list item.
 * The later is used to present the option to expose all activities in the
 * model.
 */
final class ActivityChooserAdapter extends BaseAdapter {

	/**
	 * Contract for defining the supported list item types.
	 */
	private static final class ListItemType {
		/** Constant for an activity item. */
		public static final int ACTIVITY = 0;

		/** Constant for the footer item. */
		public static final int FOOTER = 1;

		private ListItemType() {
			/* do nothing */
		}
	}

	/**
	 * Default maximum number of activities shown.
	 */
	static final int MAX_ACTIVITY_COUNT_DEFAULT = 4;

	/**
	 * Whether to show the footer for showing all activities.
	 */
	private boolean mShowFooter;

	/**
	 * Whether to show the default activity, which is the default activity of
	 * the underlying model.
	 */
	private boolean mShowDefaultActivity;

	/**
	 * Flag whether to highlight the default activity.
	 */
	private boolean mHighlightDefaultActivity;

	/**
	 * Maximum number of activities shown.
	 */
	private int mMaxActivityCount = MAX_ACTIVITY_COUNT_DEFAULT;

	/**
	 * Reference to the model for data.
	 */
	private ActivityChooserModel mDataModel;

    /**
     * The owning view; its context, adapter and data set observer are all read from here.
     */
    final ActivityChooserView mView;

    /**
     * Private constructor.
     *
     * @see #ActivityChooserAdapter(ActivityChooserView, byte)
     */
    private ActivityChooserAdapter(ActivityChooserView view) {
        // The default activity is shown until setShowDefaultActivity turns it off. The count limit
        // starts at the default of 4.
        mShowDefaultActivity = true;
        mMaxActivityCount = 4;
        mView = view;
    }

    /**
     * Creates the adapter.
     *
     * @param view
     *            The {@link ActivityChooserView} for which to create the
     *            adapter.
     */
    @SuppressWarnings("UnusedDeclaration")
    ActivityChooserAdapter(ActivityChooserView view, byte unused) {
        // The byte argument is ignored; it only selects this constructor.
        this(view);
    }

	/**
	 * Measures all items with the activity count limit lifted and returns the
	 * width of the widest item view.
	 *
	 * @return The width of the widest item view.
	 */
	public int measureContentWidth() {
		// First remember the max count for resetting.
		int oldMaxActivityCount = mMaxActivityCount;
		// Lifting the limit makes getCount cover every activity, so the widest of all items is
		// found, not just the visible ones. The old value must be restored before returning, or
		// the list would stay unlimited.
		mMaxActivityCount = Integer.MAX_VALUE;
		int contentWidth = 0;
		View itemView = null;
        // UNSPECIFIED with size 0 lets each item report its natural width.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
        final int itemCount = getCount();
        for (int i = 0; i < itemCount; i++) {
            // The previous item view is passed back as convertView, so one view is reused for
            // every measurement. Parent is null because nothing is attached.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }

		// reset the value
		mMaxActivityCount = oldMaxActivityCount;
		return contentWidth;
	}

	/**
	 * Sets the maximum number of activities shown.
	 */
	public void setMaxActivityCount(int maxActivityCount) {
		// Notifies only on an actual change, so repeated calls with the same value cause no
		// refresh.
		if (mMaxActivityCount != maxActivityCount) {
			mMaxActivityCount = maxActivityCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets a model to provide data.
	 *
	 * @param dataModel
	 *            The model.
	 */
	public void setDataModel(ActivityChooserModel dataModel) {
		// Observers are moved only while the view is shown. An IllegalStateException from the old
		// model is ignored.
		ActivityChooserModel oldModel = mView.mAdapter.mDataModel;
		if (oldModel != null && mView.isShown()) {
			try {
				oldModel.unregisterObserver(mView.mModelDataSetObserver);
			} catch (IllegalStateException e) {
				// If the data source cannot find you then forget it.
			}
		}
		mDataModel = dataModel;
		if (dataModel != null && mView.isShown()) {
			dataModel.registerObserver(mView.mModelDataSetObserver);
		}
		// Notifies even when the new model is null or the same one.
		notifyDataSetChanged();
	}

	/**
	 * Shows or hides the footer in the list for showing all activities.
	 *
	 * @param showFooter
	 *            True to show the footer and false to hide it.
	 */
	public void setShowFooter(boolean showFooter) {
		if (mShowFooter != showFooter) {
			mShowFooter = showFooter;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets whether to show the default activity.
	 *
	 * @param showDefaultActivity
	 *            True to show the default activity.
	 * @param highlightDefaultActivity
	 *            True to highlight the default activity.
	 */
	public void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefaultActivity) {
		// A change to either flag triggers one refresh.
		if (mShowDefaultActivity != showDefaultActivity || mHighlightDefaultActivity != highlightDefaultActivity) {
			mShowDefaultActivity = showDefaultActivity;
			mHighlightDefaultActivity = highlightDefaultActivity;
			notifyDataSetChanged();
		}
	}

	/**
	 * @return The default activity of the data model.
	 */
	public ResolveInfo getDefaultActivity() {
		// A model must be set first; these calls dereference it without a check.
		return mDataModel.getDefaultActivity();
	}

	/**
	 * @return The number of activities in the data model.
	 */
	public int getActivityCount() {
		return mDataModel.getActivityCount();
	}

	/**
	 * @return The maximum number of activities shown.
	 */
	public int getMaxActivityCount() {
		return mMaxActivityCount;
	}

	/**
	 * @return The data model.
	 */
	public ActivityChooserModel getDataModel() {
		return mDataModel;
	}

	/**
	 * @return Whether to show the default activity.
	 */
	public boolean isShowDefaultActivity() {
		return mShowDefaultActivity;
	}

	/**
	 * Returns the the number of items in this {@link Adapter}.
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
    public int getCount() {
		// Example: 6 activities, default hidden, limit 4, footer on: 6 - 1 = 5, min(5, 4) = 4,
		// plus the footer = 5 items.
		int activityCount = mDataModel.getActivityCount();
		// We are showing the default item in a different way,
		// so in any case we are counting only other activities.
		if (!mShowDefaultActivity && mDataModel.getDefaultActivity() != null) {
			activityCount--;
		}
		int count = Math.min(activityCount, mMaxActivityCount);
		// We also show an item with the text "more..."
		if (mShowFooter) {
			count++;
		}
		return count;
	}

	/**
	 * Returns the the data item associated with the specified position in the
	 * data set.
	 *
	 * @see android.widget.Adapter#getItem(int)
	 * @see ListItemType
	 */
	@Override
    public Object getItem(int position) {
		switch (getItemViewType(position)) {
		case ListItemType.ACTIVITY:
			// Positions match model indices unless the default activity is hidden. Then the first
			// model entry is skipped, so position 0 reads index 1.
			int dataIndex = position;
			// If we are hiding the default activity the items start with the
			// second element of the data model, so adding one.
			if (!mShowDefaultActivity && mDataModel.getDefaultActivity() != null) {
				dataIndex++;
			}
			return mDataModel.getActivity(dataIndex);
		case ListItemType.FOOTER:
			return null;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Returns the view type at the specified position.
	 *
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
    public int getItemViewType(int position) {
		// The footer is always the last position, and exists only when enabled.
		if (mShowFooter && position == getCount() - 1) {
			return ListItemType.FOOTER;
		} else {
			return ListItemType.ACTIVITY;
		}
	}

	/**
	 * Returns the number different type of views in this {@link Adapter}.
	 *
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
    public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Gets a view that represents the data at the specified position in the data
	 * set.
	 *
	 * @see android.widget.Adapter#getView(int, View, ViewGroup)
	 * @see ListItemType
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case ListItemType.ACTIVITY:
			// A recycled footer view fails the id check, so a fresh activity item is inflated.
			if (convertView == null || convertView.getId() != R.id.abs__list_item) {
				convertView = LayoutInflater.from(mView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item,
						parent, false);
			}
			PackageManager packageManager = mView.mContext.getPackageManager();
			ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
			ResolveInfo activity = (ResolveInfo) getItem(position);
			iconView.setImageDrawable(activity.loadIcon(packageManager));
			TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
			titleView.setText(activity.loadLabel(packageManager));
			// setActivated exists only from Honeycomb on, so older versions skip highlighting.
			if (ActivityChooserView.IS_HONEYCOMB) {
				// Only position 0 is highlighted, and only when the default activity is listed and
				// highlighting is on.
				if (mShowDefaultActivity && position == 0 && mHighlightDefaultActivity) {
					convertView.setActivated(true);
				} else {
					convertView.setActivated(false);
				}
			}
			break;

		case ListItemType.FOOTER:
			// Footer views are marked by setting their id to FOOTER, so a recycled footer is
			// reused as is.
			if (convertView != null && convertView.getId() == ListItemType.FOOTER) {
				break;
			}
			// The footer reuses the activity item layout with only the title set.
			convertView = LayoutInflater.from(mView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item,
					parent, false);
			convertView.setId(ListItemType.FOOTER);
			TextView titleView2 = (TextView) convertView.findViewById(R.id.abs__title);
			titleView2.setText(mView.mContext.getString(R.string.activity_chooser_view_see_all));
			break;
		default:
			throw new IllegalArgumentException();
		}

		return convertView;
	}

}
