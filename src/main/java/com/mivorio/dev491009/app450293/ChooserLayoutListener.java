/*
 * Keeps the chooser view's popup from f() in step with the view's visibility after each global
 * layout pass, but acts only while c() returns true.
 */
package com.mivorio.dev491009.app450293;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public final void onGlobalLayout() {
        if (chooserView.c()) {
            if (!chooserView.isShown()) {
                chooserView.f().dismiss();
            } else {
                chooserView.f().show();
                // The a field may be null, so the sub-UI visibility notice is sent only when it is
                // set.
                if (chooserView.a != null) {
                    chooserView.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
