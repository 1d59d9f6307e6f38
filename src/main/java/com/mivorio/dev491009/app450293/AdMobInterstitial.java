/*
 * The constructor discards the ad unit id, and nothing here assigns loadedAd.
 */
package com.mivorio.dev491009.app450293;

/**
 * Stand-in: ad services are not rebuilt. Whatever the ad unit id, it never loads or shows an
 * interstitial, so loadedAd stays null.
 */
final class AdMobInterstitial extends InterstitialHelperBase {
    Object loadedAd;

    AdMobInterstitial(String adUnitId) {
    }
}
