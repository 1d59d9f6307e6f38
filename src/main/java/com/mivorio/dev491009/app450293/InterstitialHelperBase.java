/*
 * The static fields here are shared by every subclass, not held per instance; every hook method
 * has an empty body, so calling one changes nothing.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;

/**
 * Stand-in base of the interstitial helpers: ad services are not rebuilt. No interstitial is ever
 * loaded or shown, so the audio state it would save around one stays unset.
 */
abstract class InterstitialHelperBase {
    static Context context;
    static boolean wasPlaying;
    static boolean paused;
    static AudioItem pendingItem;

    static void stopAudio(Context context) {
    }

    void cancelTimeout() {
    }

    void fallbackToNext() {
    }

    void onAdDismissed() {
    }
}
