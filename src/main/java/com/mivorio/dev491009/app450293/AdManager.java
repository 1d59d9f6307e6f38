/*
 * Picks an ad network helper for a banner slot by a random roll against cumulative percentage
 * cut-offs. A helper that fails calls back through AdFallbackListener to try the next network in a
 * fixed index order. All state is static, so every instance shares the helpers, percentages,
 * cut-offs and fallback position. chooseAdNetwork must run first: it fills percentages and
 * cut-offs, hands the helper this object as its listener and resets the fallback position to 0.
 * The dispatch methods pass activity lifecycle events to whichever helpers have been created.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;

import java.util.Random;

/**
 * Instances have no fields of their own; they serve as the fallback listener handed to each chosen
 * helper.
 */
public final class AdManager implements AdFallbackListener {
   /**
    * When false, chooseAdNetwork returns null without rolling.
    */
   private static final boolean adsEnabled = true;
   /**
    * Helpers are created on demand, and a null field means that network was never chosen; within
    * this class only the AdMob and LeadBolt fields are ever assigned.
    */
   private static AdMobHelper admobHelper = null;
   private static MillennialMediaHelper millennialMediaHelper = null;
   private static MobPartnerHelper mobPartnerHelper = null;
   private static AdZerkHelper adZerkHelper = null;
   private static NoOpAdsA javascriptAdHelper = null;
   private static NoOpAdsB leadBoltHelper = null;
   private static AdIQuityHelper adIQuityHelper = null;
   private static AmazonHelper amazonHelper = null;
   private static SamsungAdHubHelper samsungAdHubHelper = null;
   private static AppLovinHelper appLovinHelper = null;
   private static StartAppHelper startAppHelper = null;
   private static AirpushHelper airpushHelper = null;
   private static Airpush360Helper airpush360Helper = null;
   private static StaticAdHelper staticAdHelper = null;
   /**
    * As a false constant it keeps LeadBolt out of the count, the percentages, the roll and the
    * fallback scan.
    */
   private static final boolean leadBoltEnabled = false;
   private static int staticAdCutOff = -1;
   /**
    * Share of the 0–99 roll for each network; -1 means not yet computed, and chooseAdNetwork
    * rewrites the shares whenever the enabled ones do not add up to 100.
    */
   private static int adMobPercentage = -1;
   private static int millennialMediaPercentage = -1;
   private static int mobPartnerPercentage = -1;
   private static int adZerkPercentage = -1;
   private static int javascriptAdPercentage = -1;
   private static int leadBoltPercentage = -1;
   private static int adIQuityPercentage = -1;
   private static int amazonPercentage = -1;
   private static int samsungAdHubPercentage = -1;
   private static int appLovinPercentage = -1;
   private static int startAppPercentage = -1;
   private static int airpushPercentage = -1;
   private static int airpush360Percentage = -1;
   private static int staticAdPercentage = -1;
   /**
    * Exclusive upper bound of each network's roll range, summed in network order; with AdMob alone
    * at 100 its cut-off is 100, so every roll from 0 to 99 selects it.
    */
   private static int adMobCutOff = -1;
   private static int millennialMediaCutOff = -1;
   private static int mobPartnerCutOff = -1;
   private static int adZerkCutOff = -1;
   private static int javascriptAdCutOff = -1;
   private static int leadBoltCutOff = -1;
   private static int adIQuityCutOff = -1;
   private static int amazonCutOff = -1;
   private static int samsungAdHubCutOff = -1;
   private static int appLovinCutOff = -1;
   private static int startAppCutOff = -1;
   private static int airpushCutOff = -1;
   private static int airpush360CutOff = -1;
   /**
    * When false, chooseAdNetwork recomputes the cut-offs; resetCutOffs clears it.
    */
   private static boolean cutOffsInitialized = false;
   /**
    * Position where the last fallback scan started; 0 means the current helper came from
    * chooseAdNetwork, position 1 maps to AdMob and 4 to LeadBolt.
    */
   private static int fallbackIndex = 0;
   /**
    * When true, AdMob is left out of the count, the roll and the fallback scan.
    */
   private static boolean fallbackDisabled = false;
   private static final int maxFallbackIndex;


   static {
      // Runs once at class load, while fallbackDisabled is false and leadBoltEnabled is false, so
      // the count is 1 and the bound is 9; later changes to fallbackDisabled do not move it.
      maxFallbackIndex = Math.max(countEnabledNetworks(), 9);
   }

   /**
    * Calls onCreate on each helper created so far, in a fixed order, and skips the null ones.
    */
   static void dispatchCreate(Activity activity) {
      if(admobHelper != null) {
         admobHelper.onCreate(activity);
      }

      if(millennialMediaHelper != null) {
         millennialMediaHelper.onCreate(activity);
      }

      if(mobPartnerHelper != null) {
         mobPartnerHelper.onCreate(activity);
      }

      if(adZerkHelper != null) {
         adZerkHelper.onCreate(activity);
      }

      if(javascriptAdHelper != null) {
         javascriptAdHelper.onCreate(activity);
      }

      if(leadBoltHelper != null) {
         leadBoltHelper.onCreate(activity);
      }

      if(adIQuityHelper != null) {
         adIQuityHelper.onCreate(activity);
      }

      if(amazonHelper != null) {
         amazonHelper.onCreate(activity);
      }

      if(samsungAdHubHelper != null) {
         samsungAdHubHelper.onCreate(activity);
      }

      if(appLovinHelper != null) {
         appLovinHelper.onCreate(activity);
      }

      if(startAppHelper != null) {
         startAppHelper.onCreate(activity);
      }

      if(airpushHelper != null) {
         airpushHelper.onCreate(activity);
      }

      if(airpush360Helper != null) {
         airpush360Helper.onCreate(activity);
      }

      if(staticAdHelper != null) {
         staticAdHelper.onCreate(activity);
      }
   }

   /**
    * Clears the cut-offs and their flag only if AdMob had been disabled, so the next
    * chooseAdNetwork rebuilds the ranges with AdMob included; AdMob is re-enabled in every case.
    */
   static void resetCutOffs() {
      if(fallbackDisabled) {
         cutOffsInitialized = false;
         adMobCutOff = -1;
         millennialMediaCutOff = -1;
         mobPartnerCutOff = -1;
         adZerkCutOff = -1;
         javascriptAdCutOff = -1;
         leadBoltCutOff = -1;
         adIQuityCutOff = -1;
         amazonCutOff = -1;
         samsungAdHubCutOff = -1;
         appLovinCutOff = -1;
         startAppCutOff = -1;
         airpushCutOff = -1;
         airpush360CutOff = -1;
         staticAdCutOff = -1;
      }

      fallbackDisabled = false;
   }

   /**
    * Same pattern as dispatchCreate, forwarding onResume.
    */
   static void dispatchResume(Activity activity) {
      if(admobHelper != null) {
         admobHelper.onResume(activity);
      }

      if(millennialMediaHelper != null) {
         millennialMediaHelper.onResume(activity);
      }

      if(mobPartnerHelper != null) {
         mobPartnerHelper.onResume(activity);
      }

      if(adZerkHelper != null) {
         adZerkHelper.onResume(activity);
      }

      if(javascriptAdHelper != null) {
         javascriptAdHelper.onResume(activity);
      }

      if(leadBoltHelper != null) {
         leadBoltHelper.onResume(activity);
      }

      if(adIQuityHelper != null) {
         adIQuityHelper.onResume(activity);
      }

      if(amazonHelper != null) {
         amazonHelper.onResume(activity);
      }

      if(samsungAdHubHelper != null) {
         samsungAdHubHelper.onResume(activity);
      }

      if(appLovinHelper != null) {
         appLovinHelper.onResume(activity);
      }

      if(startAppHelper != null) {
         startAppHelper.onResume(activity);
      }

      if(airpushHelper != null) {
         airpushHelper.onResume(activity);
      }

      if(airpush360Helper != null) {
         airpush360Helper.onResume(activity);
      }

      if(staticAdHelper != null) {
         staticAdHelper.onResume(activity);
      }
   }

   /**
    * Same pattern as dispatchCreate, forwarding onPause.
    */
   static void dispatchPause(Activity activity) {
      if(admobHelper != null) {
         admobHelper.onPause(activity);
      }

      if(millennialMediaHelper != null) {
         millennialMediaHelper.onPause(activity);
      }

      if(mobPartnerHelper != null) {
         mobPartnerHelper.onPause(activity);
      }

      if(adZerkHelper != null) {
         adZerkHelper.onPause(activity);
      }

      if(javascriptAdHelper != null) {
         javascriptAdHelper.onPause(activity);
      }

      if(leadBoltHelper != null) {
         leadBoltHelper.onPause(activity);
      }

      if(adIQuityHelper != null) {
         adIQuityHelper.onPause(activity);
      }

      if(amazonHelper != null) {
         amazonHelper.onPause(activity);
      }

      if(samsungAdHubHelper != null) {
         samsungAdHubHelper.onPause(activity);
      }

      if(appLovinHelper != null) {
         appLovinHelper.onPause(activity);
      }

      if(startAppHelper != null) {
         startAppHelper.onPause(activity);
      }

      if(airpushHelper != null) {
         airpushHelper.onPause(activity);
      }

      if(airpush360Helper != null) {
         airpush360Helper.onPause(activity);
      }

      if(staticAdHelper != null) {
         staticAdHelper.onPause(activity);
      }
   }

   /**
    * Reads each created helper into a local without calling anything on it; refreshHelpers does
    * the same.
    */
   static void preloadHelpers() {
      if(admobHelper != null) {
         AdMobHelper helper = admobHelper;
      }

      if(millennialMediaHelper != null) {
         MillennialMediaHelper helper = millennialMediaHelper;
      }

      if(mobPartnerHelper != null) {
         MobPartnerHelper helper = mobPartnerHelper;
      }

      if(adZerkHelper != null) {
         AdZerkHelper helper = adZerkHelper;
      }

      if(javascriptAdHelper != null) {
         NoOpAdsA helper = javascriptAdHelper;
      }

      if(leadBoltHelper != null) {
         NoOpAdsB helper = leadBoltHelper;
      }

      if(adIQuityHelper != null) {
         AdIQuityHelper helper = adIQuityHelper;
      }

      if(amazonHelper != null) {
         AmazonHelper helper = amazonHelper;
      }

      if(samsungAdHubHelper != null) {
         SamsungAdHubHelper helper = samsungAdHubHelper;
      }

      if(appLovinHelper != null) {
         AppLovinHelper helper = appLovinHelper;
      }

      if(startAppHelper != null) {
         StartAppHelper helper = startAppHelper;
      }

      if(airpushHelper != null) {
         AirpushHelper helper = airpushHelper;
      }

      if(airpush360Helper != null) {
         Airpush360Helper helper = airpush360Helper;
      }

      if(staticAdHelper != null) {
         StaticAdHelper helper = staticAdHelper;
      }
   }

   static void refreshHelpers() {
      if(admobHelper != null) {
         AdMobHelper helper = admobHelper;
      }

      if(millennialMediaHelper != null) {
         MillennialMediaHelper helper = millennialMediaHelper;
      }

      if(mobPartnerHelper != null) {
         MobPartnerHelper helper = mobPartnerHelper;
      }

      if(adZerkHelper != null) {
         AdZerkHelper helper = adZerkHelper;
      }

      if(javascriptAdHelper != null) {
         NoOpAdsA helper = javascriptAdHelper;
      }

      if(leadBoltHelper != null) {
         NoOpAdsB helper = leadBoltHelper;
      }

      if(adIQuityHelper != null) {
         AdIQuityHelper helper = adIQuityHelper;
      }

      if(amazonHelper != null) {
         AmazonHelper helper = amazonHelper;
      }

      if(samsungAdHubHelper != null) {
         SamsungAdHubHelper helper = samsungAdHubHelper;
      }

      if(appLovinHelper != null) {
         AppLovinHelper helper = appLovinHelper;
      }

      if(startAppHelper != null) {
         StartAppHelper helper = startAppHelper;
      }

      if(airpushHelper != null) {
         AirpushHelper helper = airpushHelper;
      }

      if(airpush360Helper != null) {
         Airpush360Helper helper = airpush360Helper;
      }

      if(staticAdHelper != null) {
         StaticAdHelper helper = staticAdHelper;
      }
   }

   static void noop() {
   }

   /**
    * Counts AdMob unless it is disabled, plus LeadBolt when its constant flag is on; with the
    * current constants the result is 1 or 0.
    */
   private static int countEnabledNetworks() {
      int count = 0;
      if(!fallbackDisabled) {
         ++count;
      }

      if(leadBoltEnabled) {
         ++count;
      }

      return count;
   }

   /**
    * Creates the AdMob helper on first use and returns that same instance afterwards;
    * getLeadBoltHelper does the same for LeadBolt.
    */
   private static AdHelper getAdMobHelper() {
      if(admobHelper == null) {
         admobHelper = new AdMobHelper();
      }

      return admobHelper;
   }

   private static AdHelper getLeadBoltHelper() {
      if(leadBoltHelper == null) {
         leadBoltHelper = new NoOpAdsB();
      }

      return leadBoltHelper;
   }

   @Override
   public final void resetFallbackIndex() {
      String message = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to " + 0;
      fallbackIndex = 0;
   }

   @Override
   public final void fallbackToNextNetwork(Activity activity, View view) {
      if(view != null) {
         String message = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
         message = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
         int index = fallbackIndex + 1;
         // The stored value is where this scan starts, not the position finally chosen. Example:
         // after chooseAdNetwork sets 0, the first fallback starts at 1 and takes AdMob; the
         // second starts at 2, finds nothing up to 9 and returns without loading.
         fallbackIndex = index;
         AdHelper helper = null;

         // Only positions 1 and 4 map to a network; any other position is stepped over.
         while(index <= maxFallbackIndex) {
            if(!fallbackDisabled && index == 1) {
               helper = getAdMobHelper();
               message = "chose AdMob, index: " + index;
               break;
            }

            if(leadBoltEnabled && index == 4) {
               helper = getLeadBoltHelper();
               message = "chose LeadBolt, index: " + index;
               break;
            }

            ++index;
         }

         // The new helper reports its own failure back to this object, which continues the chain,
         // and starts out marked as not loaded.
         if(helper != null) {
            helper.fallbackListener = this;
            helper.loaded = false;
         }

         if(helper != null) {
            // If the old view has no parent or no inflater is available, replaceView returns null
            // and no ad is loaded.
            View replacement = ViewReplacer.replaceView(view, helper.getLayoutId());
            if(replacement != null) {
               helper.loadAd(activity, replacement);
               return;
            }
         }
      }

   }

   /**
    * Rolls 0–99 and returns the helper whose cut-off range holds the roll, or null when ads are
    * off or no range matches. Shares are rebalanced whenever the enabled ones do not total 100,
    * and cut-offs are summed whenever the flag is unset.
    */
   public final AdHelper chooseAdNetwork() {
      AdHelper helper;
      if(adsEnabled) {
         int roll = (new Random()).nextInt(100);
         int networkCount = countEnabledNetworks();
         int totalPercentage = 0;
         if(!fallbackDisabled) {
            totalPercentage = 0 + adMobPercentage;
         }

         if(leadBoltEnabled) {
            totalPercentage += leadBoltPercentage;
         }

         // Splits 100 evenly over the enabled networks. With AdMob alone, remainder 0 and share
         // 100 give AdMob 100. With AdMob and LeadBolt both on, each gets 50. A count of zero
         // leaves the shares untouched.
         if(totalPercentage != 100 && networkCount > 0) {
            int remainder = 100 % networkCount;
            int share;
            if(networkCount == 1) {
               share = 100;
            } else {
               share = 100 / networkCount;
            }

            // the first enabled network also takes the remainder
            if(!fallbackDisabled) {
               adMobPercentage = share + remainder;
               remainder = 0;
            }

            if(leadBoltEnabled) {
               leadBoltPercentage = share + remainder;
            }
         }

         if(!cutOffsInitialized) {
            // Running sums in the order AdMob, LeadBolt. With 50 and 50 the cut-offs would be 50
            // and 100, so rolls 0–49 pick AdMob and rolls 50–99 pick LeadBolt.
            int cutOff = 0;
            if(!fallbackDisabled) {
               adMobCutOff = cutOff + adMobPercentage;
               cutOff += adMobPercentage;
            }

            if(leadBoltEnabled) {
               leadBoltCutOff = cutOff + leadBoltPercentage;
               cutOff += leadBoltPercentage;
            }

            String message = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
            message = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
            message = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
            message = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
            message = "initAdPercentages mJavascriptAdPercentage: " + javascriptAdPercentage;
            message = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
            message = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
            message = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
            message = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
            message = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
            message = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
            message = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
            message = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
            message = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;
            message = "initAdPercentages mAdMobCutOff: " + adMobCutOff;
            message = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
            message = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
            message = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
            message = "initAdPercentages mJavascriptAdCutOff: " + javascriptAdCutOff;
            message = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
            message = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
            message = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
            message = "initAdPercentages mSamsungAdHubCutOff: " + samsungAdHubCutOff;
            message = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
            message = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
            message = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
            message = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
            message = "initAdPercentages mStaticAdCutOff: " + staticAdCutOff;
         }

         // Checked in the same order the cut-offs were summed, so each network owns the rolls from
         // the previous cut-off up to its own.
         if(!fallbackDisabled && roll < adMobCutOff) {
            helper = getAdMobHelper();
         } else if(leadBoltEnabled && roll < leadBoltCutOff) {
            helper = getLeadBoltHelper();
         } else {
            helper = null;
         }

         if(helper != null) {
            helper.fallbackListener = this;
            helper.loaded = false;
            // A fresh choice restarts the fallback chain from its first position.
            fallbackIndex = 0;
         }
      } else {
         helper = null;
      }

      return helper;
   }
}
