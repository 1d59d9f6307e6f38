/*
 * Forwards each data-set change notification to the static change handler of the
 * ActivityChooserView given at construction.
 */
package com.mivorio.dev491009.app450293;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
    final ActivityChooserView view;

    ActivityChooserObserver(ActivityChooserView activityChooserView) {
        this.view = activityChooserView;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.handleDataSetChanged(this.view);
    }
}
