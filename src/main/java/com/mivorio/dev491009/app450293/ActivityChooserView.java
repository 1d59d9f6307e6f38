/*
 * A share button that opens a popup list of ranked activities. ChooserAdapter supplies the rows
 * from an ActivityChooserModel, and the button is enabled only while that model holds at least one
 * activity; this is rechecked when the model is set and when the view attaches. Clicking the
 * button sizes and shows a modal ListPopupWindow anchored to the view. Picking a row dismisses the
 * popup, asks the model for that activity's intent and starts it. Observer k is registered on the
 * model at attach and removed at detach, and detaching also closes the popup.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share button of the action bar. Pressing it opens a list of the activities that
 * ActivityChooserModel ranks for its intent; picking one starts it and records the choice.
 */
final class ActivityChooserView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    static final boolean t = Build.VERSION.SDK_INT >= 11;

    /** Told when the list opens; may be null. */
    ActionProvider a;
    final ChooserAdapter adapter;
    /** Watches the model while the view is attached. */
    final DataSetObserver k;
    final Context s;
    final ImageButton button;
    private final ChooserLayoutListener layoutListener;
    private ListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        this.s = context;
        this.adapter = new ChooserAdapter(this, (byte) 0);
        this.k = new ChooserDataSetObserver(this);
        // The adapter's own observer is registered once for the view's whole life, unlike k, which
        // follows attach and detach.
        this.adapter.registerDataSetObserver(new ActivityChooserObserver(this));
        this.layoutListener = new ChooserLayoutListener(this);
        this.button = new ImageButton(context);
        this.button.setImageResource(R.drawable.abs__ic_menu_share_holo_light);
        this.button.setBackgroundResource(R.drawable.abs__item_background_holo_light);
        this.button.setContentDescription(context.getString(R.string.share));
        this.button.setOnClickListener(this);
        // The button stays disabled until handleDataSetChanged sees a model with activities.
        this.button.setEnabled(false);
        addView(this.button);
    }

    final void setActivityChooserModel(ActivityChooserModel model) {
        adapter.setDataModel(model);
        handleDataSetChanged(this);
    }

    static void handleDataSetChanged(ActivityChooserView view) {
        // Both a model and a positive count are needed: a null model or zero activities both
        // disable the button.
        view.button.setEnabled(view.adapter.getDataModel() != null && view.adapter.getActivityCount() > 0);
    }

    /** Whether the list is open. */
    final boolean c() {
        return popup != null && popup.isShowing();
    }

    /** The list's popup, made on first use. */
    final ListPopupWindow f() {
        // The popup is built lazily on the first click and reused afterwards, so its adapter,
        // anchor and listener are set only once.
        if (popup == null) {
            popup = new ListPopupWindow(s);
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(this);
        }
        return popup;
    }

    @Override
    public void onClick(View v) {
        // The footer row shows only when the model has more activities than the adapter's cap; for
        // example, 6 activities with a cap of 4 show the footer.
        adapter.setShowFooter(adapter.getActivityCount() > adapter.getMaxActivityCount());
        ListPopupWindow list = f();
        // The width is measured before show so that the popup fits its widest row.
        list.setContentWidth(adapter.measureContentWidth());
        // The layout listener is added on every show and removed again in dismiss.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        list.show();
        if (a != null) a.subUiVisibilityChanged(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 1 is the footer row. The popup stays open and is shown again with the full
        // list.
        if (adapter.getItemViewType(position) == 1) {
            // "See all": drop the cap and show every activity.
            adapter.setShowFooter(false);
            adapter.setMaxActivityCount(Integer.MAX_VALUE);
            f().show();
            return;
        }
        dismiss();
        // The popup is dismissed before the model picks the activity; a null intent starts
        // nothing.
        Intent intent = adapter.getDataModel().chooseActivity(position);
        if (intent != null) s.startActivity(intent);
    }

    final void dismiss() {
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        // subUiVisibilityChanged(false) is sent only when the popup was showing, which pairs it
        // with the true sent in onClick.
        if (c()) {
            popup.dismiss();
            if (a != null) a.subUiVisibilityChanged(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActivityChooserModel model = adapter.getDataModel();
        if (model != null) model.registerObserver(k);
        handleDataSetChanged(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityChooserModel model = adapter.getDataModel();
        if (model != null) {
            try {
                // setActivityChooserModel never registers k, so a model set after attach reaches
                // detach unregistered; that exception is swallowed here.
                model.unregisterObserver(k);
            } catch (IllegalStateException e) {
                // the observer was not registered
            }
        }
        dismiss();
    }
}
