/*
 * Supplies AdMob interstitials; createHelper builds a new AdMobInterstitial from a fixed ad unit
 * string on each call.
 */
package com.mivorio.dev491009.app450293;

final class AdMobInterstitialProvider extends InterstitialProvider {

   AdMobInterstitialProvider(int index, String adUnitId) {
      super(index, adUnitId);
   }

   @Override
   final InterstitialHelperBase createHelper() {
      return new AdMobInterstitial("ca-app-pub-0000000000000000/0000000000");
   }
}
