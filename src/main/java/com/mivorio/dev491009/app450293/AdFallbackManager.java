/*
 * Keeps one static slot per ad helper and passes Activity lifecycle calls to whichever slots hold
 * a helper, always in the same order. As the AdFallbackListener, it walks a fallback sequence.
 * Each fallbackToNextNetwork call advances a shared index, searches from it up to maxFallbackIndex
 * for the next helper, swaps that helper's view into the ad container through ViewReplacer and
 * starts its load. resetFallbackIndex sends the sequence back to its start. All state is static,
 * so every instance shares one index and one set of helpers.
 */
package com.mivorio.dev491009.app450293;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackListener {

    /**
     * A helper slot stays null until a helper is created, and the lifecycle methods skip null
     * slots; noOpB is created lazily, when the fallback search picks it.
     */
    private static AdMobHelper adMob;
    private static MillennialMediaHelper millennial;
    private static MobPartnerHelper mobPartner;
    private static AdZerkHelper adZerk;
    private static NoOpAdsA noOpA;
    private static NoOpAdsB noOpB;
    private static AdIQuityHelper adIQuity;
    private static AmazonHelper amazon;
    private static SamsungAdHubHelper samsung;
    private static AppLovinHelper appLovin;
    private static StartAppHelper startApp;
    private static AirpushHelper airpush;
    private static Airpush360Helper airpush360;
    private static StaticAdHelper staticAd;
    private static boolean fallbackStarted;
    /**
     * Position in the fallback sequence. It starts at 0, grows by one on each
     * fallbackToNextNetwork call that gets a non-null view, and goes back to 0 only through
     * resetFallbackIndex.
     */
    private static int fallbackIndex;
    private static final boolean enableLeadBolt = false;
    /**
     * Last position the search visits. It is Math.max(0, 9) = 9 with enableLeadBolt false and
     * Math.max(1, 9) = 9 with it true, so the bound is 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(enableLeadBolt ? 1 : 0, 9);
    private static final boolean enableDebug = false;
    private static int networkId1 = -1;
    private static int networkId2 = -1;
    private static int networkId3 = -1;
    private static int networkId4 = -1;
    private static int networkId5 = -1;
    private static int networkId6 = 0;
    private static int networkId7 = -1;
    private static int networkId8 = -1;
    private static int networkId9 = -1;
    private static int networkId10 = -1;
    private static int networkId11 = -1;
    private static int networkId12 = -1;
    private static int networkId13 = -1;
    private static int networkId14 = -1;
    private static int networkId15 = -1;
    private static int networkId16 = -1;
    private static int networkId17 = -1;
    private static int networkId18 = -1;
    private static int networkId19 = -1;
    private static int networkId20 = -1;
    private static int networkId21 = -1;
    private static int networkId22 = -1;
    private static int networkId23 = -1;
    private static int networkId24 = -1;
    private static int networkId25 = -1;
    private static int networkId26 = -1;
    private static int networkId27 = -1;
    private static int networkId28 = -1;

    /**
     * Forwards onCreate to each non-null helper, in the same order that onStart and onResume use,
     * so helpers see lifecycle events in one consistent sequence.
     */
    static void onCreate(Activity activity) {
        if (adMob != null) {
            adMob.onCreate(activity);
        }
        if (millennial != null) {
            millennial.onCreate(activity);
        }
        if (mobPartner != null) {
            mobPartner.onCreate(activity);
        }
        if (adZerk != null) {
            adZerk.onCreate(activity);
        }
        if (noOpA != null) {
            noOpA.onCreate(activity);
        }
        if (noOpB != null) {
            noOpB.onCreate(activity);
        }
        if (adIQuity != null) {
            adIQuity.onCreate(activity);
        }
        if (amazon != null) {
            amazon.onCreate(activity);
        }
        if (samsung != null) {
            samsung.onCreate(activity);
        }
        if (appLovin != null) {
            appLovin.onCreate(activity);
        }
        if (startApp != null) {
            startApp.onCreate(activity);
        }
        if (airpush != null) {
            airpush.onCreate(activity);
        }
        if (airpush360 != null) {
            airpush360.onCreate(activity);
        }
        if (staticAd != null) {
            staticAd.onCreate(activity);
        }
    }

    /**
     * Uses the same helper order as onCreate; slots that were never filled are skipped.
     */
    static void onStart(Activity activity) {
        if (adMob != null) {
            adMob.onStart(activity);
        }
        if (millennial != null) {
            millennial.onStart(activity);
        }
        if (mobPartner != null) {
            mobPartner.onStart(activity);
        }
        if (adZerk != null) {
            adZerk.onStart(activity);
        }
        if (noOpA != null) {
            noOpA.onStart(activity);
        }
        if (noOpB != null) {
            noOpB.onStart(activity);
        }
        if (adIQuity != null) {
            adIQuity.onStart(activity);
        }
        if (amazon != null) {
            amazon.onStart(activity);
        }
        if (samsung != null) {
            samsung.onStart(activity);
        }
        if (appLovin != null) {
            appLovin.onStart(activity);
        }
        if (startApp != null) {
            startApp.onStart(activity);
        }
        if (airpush != null) {
            airpush.onStart(activity);
        }
        if (airpush360 != null) {
            airpush360.onStart(activity);
        }
        if (staticAd != null) {
            staticAd.onStart(activity);
        }
    }

    /**
     * Uses the same order as onCreate and onStart; a helper created after onCreate ran sees only
     * the lifecycle events that come after its creation.
     */
    static void onResume(Activity activity) {
        if (adMob != null) {
            adMob.onResume(activity);
        }
        if (millennial != null) {
            millennial.onResume(activity);
        }
        if (mobPartner != null) {
            mobPartner.onResume(activity);
        }
        if (adZerk != null) {
            adZerk.onResume(activity);
        }
        if (noOpA != null) {
            noOpA.onResume(activity);
        }
        if (noOpB != null) {
            noOpB.onResume(activity);
        }
        if (adIQuity != null) {
            adIQuity.onResume(activity);
        }
        if (amazon != null) {
            amazon.onResume(activity);
        }
        if (samsung != null) {
            samsung.onResume(activity);
        }
        if (appLovin != null) {
            appLovin.onResume(activity);
        }
        if (startApp != null) {
            startApp.onResume(activity);
        }
        if (airpush != null) {
            airpush.onResume(activity);
        }
        if (airpush360 != null) {
            airpush360.onResume(activity);
        }
        if (staticAd != null) {
            staticAd.onResume(activity);
        }
    }

    static void onDestroy() {
    }

    static void checkReady() {
        if (adMob != null) {
            AdMobHelper helper = adMob;
        }
        if (millennial != null) {
            MillennialMediaHelper helper = millennial;
        }
        if (mobPartner != null) {
            MobPartnerHelper helper = mobPartner;
        }
        if (adZerk != null) {
            AdZerkHelper helper = adZerk;
        }
        if (noOpA != null) {
            NoOpAdsA helper = noOpA;
        }
        if (noOpB != null) {
            NoOpAdsB helper = noOpB;
        }
        if (adIQuity != null) {
            AdIQuityHelper helper = adIQuity;
        }
        if (amazon != null) {
            AmazonHelper helper = amazon;
        }
        if (samsung != null) {
            SamsungAdHubHelper helper = samsung;
        }
        if (appLovin != null) {
            AppLovinHelper helper = appLovin;
        }
        if (startApp != null) {
            StartAppHelper helper = startApp;
        }
        if (airpush != null) {
            AirpushHelper helper = airpush;
        }
        if (airpush360 != null) {
            Airpush360Helper helper = airpush360;
        }
        if (staticAd != null) {
            StaticAdHelper helper = staticAd;
        }
    }

    static void checkLoaded() {
        if (adMob != null) {
            AdMobHelper helper = adMob;
        }
        if (millennial != null) {
            MillennialMediaHelper helper = millennial;
        }
        if (mobPartner != null) {
            MobPartnerHelper helper = mobPartner;
        }
        if (adZerk != null) {
            AdZerkHelper helper = adZerk;
        }
        if (noOpA != null) {
            NoOpAdsA helper = noOpA;
        }
        if (noOpB != null) {
            NoOpAdsB helper = noOpB;
        }
        if (adIQuity != null) {
            AdIQuityHelper helper = adIQuity;
        }
        if (amazon != null) {
            AmazonHelper helper = amazon;
        }
        if (samsung != null) {
            SamsungAdHubHelper helper = samsung;
        }
        if (appLovin != null) {
            AppLovinHelper helper = appLovin;
        }
        if (startApp != null) {
            StartAppHelper helper = startApp;
        }
        if (airpush != null) {
            AirpushHelper helper = airpush;
        }
        if (airpush360 != null) {
            Airpush360Helper helper = airpush360;
        }
        if (staticAd != null) {
            StaticAdHelper helper = staticAd;
        }
    }

    @Override
    public final void fallbackToNextNetwork(Activity activity, View adsView) {
        // A null ads view ends the call at once and leaves fallbackIndex unchanged.
        if (adsView != null) {
            String msg = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + fallbackIndex;
            String msg1 = "getNextFallbackNetwork starting from: " + (fallbackIndex + 1);
            // go through the fallback sequence starting on the position of
            // the current network
            fallbackIndex++;
            AdHelper nextFallback = null;
            // The first matching position ends the search. A helper is chosen only when
            // enableLeadBolt is set and the position equals -1, and the noOpB slot is filled on
            // first use, so later picks reuse the same instance.
            for (int i = fallbackIndex; i <= maxFallbackIndex; i++) {
                if (enableLeadBolt && i == -1) {
                    if (noOpB == null) noOpB = new NoOpAdsB();
                    String leadbolt = "chose LeadBolt, index: " + i;
                    nextFallback = noOpB;
                    break;
                }
            }

            if (nextFallback != null) {
                // The chosen helper gets this manager as its fallback listener and is enabled
                // before its view is placed and its load starts.
                nextFallback.fallbackListener = this;
                nextFallback.enabled = true;
            }

            if (nextFallback != null) {
                // The helper's view id goes to ViewReplacer with the current ads view. load runs
                // only when a replacement view comes back, so a null result leaves the chosen
                // helper enabled but not loaded.
                View childAdsView = ViewReplacer.replaceView(adsView, nextFallback.getViewId());
                if (childAdsView != null) {
                    nextFallback.load(activity, childAdsView);
                }
            }
        }
    }

    @Override
    public final void resetFallbackIndex() {
        String msg = "resetting mCurrentFallbackIndex from " + fallbackIndex + " to 0";
        // With the shared index back at 0, the next fallbackToNextNetwork call searches from
        // position 1 again.
        fallbackIndex = 0;
    }
}
