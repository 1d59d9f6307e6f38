/*
 * Static helper with no instances; the dialog has only a title and an OK button, whose null
 * listener lets the button just dismiss it.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds dialog id 0 of every screen: the app's name with an OK button.
 */
public final class DialogFactory {

    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
