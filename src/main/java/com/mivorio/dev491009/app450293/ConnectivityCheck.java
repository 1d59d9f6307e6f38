/*
 * Gives the inverse of NetworkStatus.isConnected for the given context.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;

public final class ConnectivityCheck {
    public static boolean isNotConnected(Context context) {
        return !(NetworkStatus.isConnected(context));
    }
}
