/*
 * Supplies the rows of ActivityChooserView's list from an ActivityChooserModel: one row per model
 * activity, capped at maxActivityCount, optionally without the default activity, plus an optional
 * trailing footer row. Because getItem shifts indices by one when the default is hidden, the
 * default is taken to sit at model index 0. Setters call notifyDataSetChanged only when a value
 * really changes. getCount, getItem and getView all dereference dataModel, so a model must be set
 * before the list is drawn.
 */
package com.mivorio.dev491009.app450293;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
    final ActivityChooserView chooserView;
    private ActivityChooserModel dataModel;
    private int maxActivityCount = 4;
    private boolean showDefaultActivity = true;
    private boolean showFooterView;
    private boolean highlightDefaultActivity;

    /**
     * Builds each row in turn, reusing one view as the convert view, measures it with unspecified
     * width and height, and returns the widest measured width.
     */
    public final int measureContentWidth() {
        int oldMaxActivityCount = this.maxActivityCount;
        // The cap is lifted so rows beyond maxActivityCount are measured too, then restored before
        // returning.
        this.maxActivityCount = Integer.MAX_VALUE;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = getCount();
        View view = null;
        int contentWidth = 0;
        for (int i = 0; i < count; i++) {
            view = getView(i, view, null);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, view.getMeasuredWidth());
        }
        this.maxActivityCount = oldMaxActivityCount;
        return contentWidth;
    }

    public final void setMaxActivityCount(int count) {
        if (this.maxActivityCount != count) {
            this.maxActivityCount = count;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ActivityChooserModel model) {
        // The model read here is the one held by the view's adapter, and it is unregistered only
        // while the view is shown.
        ActivityChooserModel oldModel = this.chooserView.adapter.dataModel;
        if (oldModel != null && this.chooserView.isShown()) {
            // An IllegalStateException from unregistering is swallowed so that the new model is
            // still installed.
            try {
                oldModel.unregisterObserver(this.chooserView.k);
            } catch (IllegalStateException e) {
                // the observer was not registered
            }
        }
        this.dataModel = model;
        // The new model is registered as an observer target only while the view is on screen.
        if (model != null && this.chooserView.isShown()) {
            model.registerObserver(this.chooserView.k);
        }
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean show) {
        if (this.showFooterView != show) {
            this.showFooterView = show;
            notifyDataSetChanged();
        }
    }

    public final void setDefaultActivityOptions(boolean show, boolean highlight) {
        if (this.showDefaultActivity != show || this.highlightDefaultActivity != highlight) {
            this.showDefaultActivity = show;
            this.highlightDefaultActivity = highlight;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ActivityChooserModel getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    @Override
    public final int getCount() {
        // Example: 5 activities with the default hidden and present gives 4, the cap of 4 keeps 4,
        // and a footer makes 5 rows.
        int activityCount = this.dataModel.getActivityCount();
        if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
            activityCount--;
        }
        int min = Math.min(activityCount, this.maxActivityCount);
        return this.showFooterView ? min + 1 : min;
    }

    @Override
    public final Object getItem(int i) {
        int itemViewType = getItemViewType(i);
        switch (itemViewType) {
            case 0:
                if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
                    // Skipping model index 0 means list row 0 maps to model index 1 when the
                    // default is hidden.
                    i++;
                }
                return this.dataModel.getActivityInfo(i);
            case 1:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final int getItemViewType(int i) {
        // Only the last row, and only when the footer is enabled, is the footer type.
        if (!this.showFooterView || i != getCount() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View inflate;
        int itemViewType = getItemViewType(i);
        switch (itemViewType) {
            case 0:
                // A convert view is reused only if it carries the activity-row id; footers have id
                // 1, so they are inflated afresh.
                if (view == null || view.getId() != R.id.abs__list_item) {
                    inflate = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                } else {
                    inflate = view;
                }
                PackageManager packageManager = this.chooserView.s.getPackageManager();
                ImageView imageView = (ImageView) inflate.findViewById(R.id.abs__icon);
                ResolveInfo resolveInfo = (ResolveInfo) getItem(i);
                imageView.setImageDrawable(resolveInfo.loadIcon(packageManager));
                ((TextView) inflate.findViewById(R.id.abs__title)).setText(resolveInfo.loadLabel(packageManager));
                if (ActivityChooserView.t) {
                    // Only row 0 can be highlighted, and only when the default is shown there.
                    // Every other row is explicitly deactivated because a recycled view may still
                    // be activated.
                    if (this.showDefaultActivity && i == 0 && this.highlightDefaultActivity) {
                        inflate.setActivated(true);
                    } else {
                        inflate.setActivated(false);
                    }
                }
                return inflate;
            case 1:
                // Id 1 tags an inflated footer so it can be recognized for reuse; the footer uses
                // the activity-row layout with only its title set.
                if (view == null || view.getId() != 1) {
                    inflate = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
                    inflate.setId(1);
                    ((TextView) inflate.findViewById(R.id.abs__title)).setText(this.chooserView.s.getString(R.string.activity_chooser_view_see_all));
                } else {
                    inflate = view;
                }
                return inflate;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    private ChooserAdapter(ActivityChooserView activityChooserView) {
        this.chooserView = activityChooserView;
    }

    /**
     * The byte argument is ignored; this simply delegates to the private constructor.
     */
    ChooserAdapter(ActivityChooserView activityChooserView, byte b) {
        this(activityChooserView);
    }
}
