/*
 * Each action view is bound to the ActivityChooserModel that getInstance returns for this context
 * and the current history file name. Setting the intent goes to the model for the same name. The
 * file name must therefore be set before the view is created or the intent is given, or both reach
 * the model for share_history.xml.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of a share menu item: a button that lists the activities that can handle the
 * share intent, ranked by the choices recorded in the history file.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.a = this;
        view.setActivityChooserModel(ActivityChooserModel.getInstance(context, historyFileName));
        return view;
    }

    /**
     * Sets the history file's name.
     */
    public void a(String fileName) {
        historyFileName = fileName;
    }

    /**
     * Sets the intent to share.
     */
    public void a(Intent intent) {
        ActivityChooserModel.getInstance(context, historyFileName).setIntent(intent);
    }
}
