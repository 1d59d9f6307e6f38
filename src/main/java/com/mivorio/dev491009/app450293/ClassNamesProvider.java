/*
 * Lets each screen supply, from a Context, the class names its buttons open.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;

/**
 * Supplies the simple class names that a screen's buttons open, in button order.
 */
public interface ClassNamesProvider {
    String[] getClassNamesArray(Context context);
}
