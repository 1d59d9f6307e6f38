/*
 * Builds a new ACTION_SEND intent on each call, of type text/plain, with the app_name string as
 * EXTRA_TEXT. The private constructor leaves only the static method.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.Intent;

/**
 * The dashboard's share intent: plain text naming the app.
 */
public final class ShareIntentFactory {

    private ShareIntentFactory() {
    }

    public static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        return intent;
    }
}
