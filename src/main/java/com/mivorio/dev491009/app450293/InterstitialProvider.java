/*
 * Base for interstitial sources; each holds an index and an ad unit ID, and each subclass creates
 * a new helper.
 */
package com.mivorio.dev491009.app450293;

abstract class InterstitialProvider {
   final int index;
   final String adUnitId;


   public InterstitialProvider(int index, String adUnitId) {
      this.index = index;
      this.adUnitId = adUnitId;
   }

   abstract InterstitialHelperBase createHelper();
}
