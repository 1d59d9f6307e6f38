/*
 * Waits for a global layout pass, then sets the grid's column count from the
 * dashboard_button_columns integer.
 */
package com.mivorio.dev491009.app450293;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Sets the dashboard grid's column count once the grid has been laid out, then stops listening.
 */
final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final Dashboard_000 dashboard;

    GridLayoutListener(Dashboard_000 dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onGlobalLayout() {
        GridView gridView = (GridView) dashboard.findViewById(R.id.gridview);
        Resources res = dashboard.getResources();
        // If the grid or the resources are not there yet, the listener stays registered and tries
        // again on the next layout pass.
        if (gridView != null && res != null) {
            // Removed before the column count changes, so the relayout this causes does not call
            // the listener again.
            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            gridView.setNumColumns(res.getInteger(R.integer.dashboard_button_columns));
        }
    }
}
