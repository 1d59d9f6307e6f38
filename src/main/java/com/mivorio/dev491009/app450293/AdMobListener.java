/*
 * Passes interstitial ad events from AdListener on to the wrapped AdMobInterstitial: it cancels
 * the timeout, clears the loaded ad and, on one path, restores the audio state held in
 * InterstitialHelperBase.
 */
package com.mivorio.dev491009.app450293;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class AdMobListener extends AdListener {
    final AdMobInterstitial interstitial;

    AdMobListener(AdMobInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public final void a() {
        this.interstitial.cancelTimeout();
    }

    @Override
    public final void a(int errorCode) {
        String msg = "onAdFailedToLoad " + errorCode;
        this.interstitial.cancelTimeout();
        // The loaded ad is cleared before fallbackToNext, so the next attempt starts with no ad
        // held.
        this.interstitial.loadedAd = null;
        this.interstitial.fallbackToNext();
    }

    @Override
    public final void b() {
        this.interstitial.loadedAd = null;

        Context context = InterstitialHelperBase.context;
        // Audio handling runs only when a context is stored and wasPlaying is set. A pending item
        // is sent to AudioService once and then cleared; otherwise paused is reset.
        if (context != null && InterstitialHelperBase.wasPlaying) {
            InterstitialHelperBase.stopAudio(context);
            if (InterstitialHelperBase.pendingItem != null) {
                Intent intent = new Intent("com.mivorio.dev491009.app450293.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev491009.app450293.extra.AUDIO_ITEM", InterstitialHelperBase.pendingItem);
                context.startService(intent);
                InterstitialHelperBase.pendingItem = null;
            } else {
                InterstitialHelperBase.paused = false;
            }
        }

        // The context is cleared on every call, before onAdDismissed runs.
        InterstitialHelperBase.context = null;
        this.interstitial.onAdDismissed();
    }
}
