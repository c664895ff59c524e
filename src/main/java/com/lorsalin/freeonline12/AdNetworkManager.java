/*
 * Holds all ad state in static fields: network handlers created on first use, a percentage share
 * and a cumulative cut-off per network (both starting at -1), and a fallback index.
 * chooseAdNetwork draws a number from 0 to 99. When the participating networks' shares don't sum
 * to 100, it first splits 100 evenly among them. It then builds cut-offs from the shares and
 * returns the first network whose cut-off exceeds the draw. attach walks the fallback order from
 * the slot after the last one used and shows the found network's ad in a replacement layout.
 * Lifecycle calls go to every handler created so far.
 */
package com.lorsalin.freeonline12;

import android.app.Activity;
import android.view.View;

import java.util.Random;

/**
 * Chooses an ad network by configured percentages and walks the fallback
 * order when a chosen network cannot show an ad.
 */
public final class AdNetworkManager
        implements ActivityViewCallback
{
	/**
	 * Forwards onCreate to each handler that exists at this moment. A handler created later by
	 * getAdMob or getLeadBolt does not receive this call afterwards.
	 */
	static void onCreate(Activity activity) {
        if (null != adMob) adMob.onCreate(activity);
        if (null != facebook) facebook.onCreate(activity);
        if (null != millennialMedia) millennialMedia.onCreate(activity);
        if (null != mobPartner) mobPartner.onCreate(activity);
        if (null != adZerk) adZerk.onCreate(activity);
        if (null != javascriptAd) javascriptAd.onCreate(activity);
        if (null != leadBolt) leadBolt.onCreate(activity);
        if (null != adIQuity) adIQuity.onCreate(activity);
        if (null != amazon) amazon.onCreate(activity);
        if (null != samsungAdHub) samsungAdHub.onCreate(activity);
        if (null != appLovin) appLovin.onCreate(activity);
        if (null != startApp) startApp.onCreate(activity);
        if (null != airpush) airpush.onCreate(activity);
        if (null != airpush360) airpush360.onCreate(activity);
		if (null != noAdNetwork) noAdNetwork.onCreate(activity);
	}
	/**
	 * Only when a reset is pending does this set every cut-off back to -1 and clear
	 * percentagesInitialized, so the next chooseAdNetwork rebuilds them. The pending flag is
	 * cleared in either case.
	 */
	static void resetCutOffs() {
		if (resetPending) {
	        percentagesInitialized = false;
	        adMobCutOff = -1;
	        facebookCutOff = -1;
	        millennialMediaCutOff = -1;
	        mobPartnerCutOff = -1;
	        adZerkCutOff = -1;
	        javascriptCutOff = -1;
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
        resetPending = false;
	}
	/**
	 * Forwards onResume to each existing handler; networks not yet created are skipped.
	 */
	static void onResume(Activity activity) {
        if (null != adMob) adMob.onResume(activity);
        if (null != facebook) facebook.onResume(activity);
        if (null != millennialMedia) millennialMedia.onResume(activity);
        if (null != mobPartner) mobPartner.onResume(activity);
        if (null != adZerk) adZerk.onResume(activity);
        if (null != javascriptAd) javascriptAd.onResume(activity);
        if (null != leadBolt) leadBolt.onResume(activity);
        if (null != adIQuity) adIQuity.onResume(activity);
        if (null != amazon) amazon.onResume(activity);
        if (null != samsungAdHub) samsungAdHub.onResume(activity);
        if (null != appLovin) appLovin.onResume(activity);
        if (null != startApp) startApp.onResume(activity);
        if (null != airpush) airpush.onResume(activity);
        if (null != airpush360) airpush360.onResume(activity);
		if (null != noAdNetwork) noAdNetwork.onResume(activity);
	}
	/**
	 * Forwards onPause in field order, AdMob first and noAdNetwork last, skipping networks not yet
	 * created.
	 */
	static void onPause(Activity activity) {
        if (null != adMob) adMob.onPause(activity);
        if (null != facebook) facebook.onPause(activity);
        if (null != millennialMedia) millennialMedia.onPause(activity);
        if (null != mobPartner) mobPartner.onPause(activity);
        if (null != adZerk) adZerk.onPause(activity);
        if (null != javascriptAd) javascriptAd.onPause(activity);
        if (null != leadBolt) leadBolt.onPause(activity);
        if (null != adIQuity) adIQuity.onPause(activity);
        if (null != amazon) amazon.onPause(activity);
        if (null != samsungAdHub) samsungAdHub.onPause(activity);
        if (null != appLovin) appLovin.onPause(activity);
        if (null != startApp) startApp.onPause(activity);
        if (null != airpush) airpush.onPause(activity);
        if (null != airpush360) airpush360.onPause(activity);
		if (null != noAdNetwork) noAdNetwork.onPause(activity);
	}
	// Only reads each configured network; has no further effect.
	static void checkNetworks() {
		if (null != adMob) { AdMobNetwork network = adMob; }
		if (null != facebook) { FacebookNetwork network = facebook; }
        if (null != millennialMedia) { MillennialMediaNetwork network = millennialMedia; }
        if (null != mobPartner) { MobPartnerNetwork network = mobPartner; }
        if (null != adZerk) { PlaceholderBanner network = adZerk; }
        if (null != javascriptAd) { JavascriptAdNetwork network = javascriptAd; }
        if (null != leadBolt) { LeadBoltNetwork network = leadBolt; }
        if (null != adIQuity) { NullPlaybackDelegate network = adIQuity; }
        if (null != amazon) { NoOpAudioAdapter network = amazon; }
        if (null != samsungAdHub) { SamsungAdHubNetwork network = samsungAdHub; }
        if (null != appLovin) { AppLovinNetwork network = appLovin; }
        if (null != startApp) { StartAppNetwork network = startApp; }
        if (null != airpush) { DisabledAdHandler network = airpush; }
        if (null != airpush360) { DisabledAdProvider network = airpush360; }
        if (null != noAdNetwork) { NoAdNetwork network = noAdNetwork; }
    }
	// Only reads each configured network; has no further effect.
	static void verifyNetworks() {
		if (null != adMob) { AdMobNetwork network = adMob; }
		if (null != facebook) { FacebookNetwork network = facebook; }
        if (null != millennialMedia) { MillennialMediaNetwork network = millennialMedia; }
        if (null != mobPartner) { MobPartnerNetwork network = mobPartner; }
        if (null != adZerk) { PlaceholderBanner network = adZerk; }
        if (null != javascriptAd) { JavascriptAdNetwork network = javascriptAd; }
        if (null != leadBolt) { LeadBoltNetwork network = leadBolt; }
        if (null != adIQuity) { NullPlaybackDelegate network = adIQuity; }
        if (null != amazon) { NoOpAudioAdapter network = amazon; }
        if (null != samsungAdHub) { SamsungAdHubNetwork network = samsungAdHub; }
        if (null != appLovin) { AppLovinNetwork network = appLovin; }
        if (null != startApp) { StartAppNetwork network = startApp; }
        if (null != airpush) { DisabledAdHandler network = airpush; }
        if (null != airpush360) { DisabledAdProvider network = airpush360; }
        if (null != noAdNetwork) { NoAdNetwork network = noAdNetwork; }
	}

	static void noop() { }

    @Override
    public final void release() {
		// Setting the fallback position back to 0 makes the next attach start its search at slot 1
		// again, which is AdMob's slot.
		int prevIndex = currentFallbackIndex;
		String message = "resetting mCurrentFallbackIndex from " + prevIndex + " to 0";
        currentFallbackIndex = 0;
    }
    
    /**
     * Fallback path, run only when targetLayout is not null. Slot 1 is AdMob (while resetPending
     * is false) and slot 5 is LeadBolt (when testMode is true). Example: after chooseAdNetwork
     * sets the index to 0, the first attach starts at 1 and picks AdMob. The second starts at 2,
     * finds no slot through 9 while testMode is false, and shows nothing.
     */
    @Override
    public final void attach(Activity activity, View targetLayout)
    {
        if (null != targetLayout) {
            int currFallbackIndex = currentFallbackIndex;
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currFallbackIndex;
            int myCurrentFallbackIndex = currentFallbackIndex + 1;
            String startMessage = "getNextFallbackNetwork starting from: " + myCurrentFallbackIndex;
            // The new index is stored before the search, so it advances even when the loop finds
            // nothing. Repeated calls keep raising it past maxFallbackIndex until release or
            // chooseAdNetwork sets it back to 0.
            currentFallbackIndex = myCurrentFallbackIndex;
            AdHandler adHandler = null;
            for (int i = myCurrentFallbackIndex; i <= maxFallbackIndex; i++) {
                if (!resetPending && i == 1) {
                    adHandler = getAdMob();
                    String choiceMessage = "chose AdMob, index: " + i;
                    break;
                } else if (testMode && i == 5) {
                    adHandler = getLeadBolt(); 
                    String choiceMessage = "chose LeadBolt, index: " + i;
                    break;
                }
            }
            // Wires the found handler to this manager in the same way chooseAdNetwork does for its
            // own pick.
            if (null != adHandler) {
	            adHandler.listener = this;
	            adHandler.isFallback = false;
            }
            if (null != adHandler) {
        	    // Asks ViewReplacer for a layout in place of targetLayout, passing the handler's
        	    // ad width. The ad is shown only when a non-null layout comes back.
        	    View adLayout = ViewReplacer.replaceWithLayout(targetLayout, adHandler.getAdWidth());
        	    if (null != adLayout) {adHandler.showAdIn(activity, adLayout);}
            }
        }
    }

    /**
     * Returns the handler for one ad request, or null when disabled or when no participating
     * network's cut-off exceeds the draw. A non-null pick also sets the fallback index to 0, so a
     * following attach begins at slot 1.
     */
    public final AdHandler chooseAdNetwork() {
        AdHandler adHandler = null;
        if (enabled) {
	        // A new Random is made on each call. nextInt(100) yields 0 to 99, so a cut-off of 100
	        // covers every draw and a cut-off of -1 covers none.
	        final int randomPercentage = new Random().nextInt(100);
	        // Counts only the participating networks: AdMob while resetPending is false, and
	        // LeadBolt when testMode is true. The next lines sum the shares of those same
	        // networks.
	        final int numberConfiguredAdNetworks = countEnabledNetworks();
	        int configuredPercentages = 0;
			if (!resetPending) { configuredPercentages += adMobPercentage; }
			if (testMode) { configuredPercentages += leadBoltPercentage; }
	        // Skips the split when no network takes part, which also keeps the divisions below
	        // from dividing by zero.
	        if (0 < numberConfiguredAdNetworks) {
	            // Redistributes only when the shares don't total 100. On the first call AdMob
	            // alone holds -1, so it gets 100 % 1 + 100 / 1 = 100. Later calls see a total of
	            // 100 and keep the shares as they are.
	            if (configuredPercentages != 100) {
	                // The split is even, and the leftover goes to the first participant. With two
	                // participants the remainder is 0 and the increment is 50, so AdMob and
	                // LeadBolt get 50 each.
	                int remainderPercentage = 100 % numberConfiguredAdNetworks;
	                int percentageIncrement = 100 / numberConfiguredAdNetworks;
	                if (1 == numberConfiguredAdNetworks) { percentageIncrement = 100; }
	                int nextEnabledNetworkIncrement = 0;
					if (!resetPending) {
						nextEnabledNetworkIncrement = remainderPercentage + percentageIncrement;
		                adMobPercentage = nextEnabledNetworkIncrement;
		                // Zeroing the remainder once AdMob has taken it keeps LeadBolt from
		                // receiving the leftover a second time.
		                remainderPercentage = 0;
					}
					if (testMode) {
	                    nextEnabledNetworkIncrement = remainderPercentage + percentageIncrement;
	                    leadBoltPercentage = nextEnabledNetworkIncrement;
					}
	            }
	        }
	        // Cut-offs are cumulative upper bounds in participant order. With shares of 50 and 50,
	        // AdMob's cut-off is 50 and LeadBolt's is 100, so draws 0-49 pick AdMob and draws
	        // 50-99 pick LeadBolt. percentagesInitialized is not changed here, so while it is
	        // false this block runs on every call.
	        if (!percentagesInitialized) {
		        int adMobRatio = 0;
                if (!resetPending) { adMobCutOff = adMobPercentage + adMobRatio; }
				// adMobRatio carries AdMob's share forward, so LeadBolt's range starts where
				// AdMob's ends. When AdMob is not participating, the ratio stays 0 and LeadBolt's
				// range starts at 0.
				if (!resetPending) { adMobRatio += adMobPercentage; }
	    		int leadBoltRatio = 0;
                if (testMode) { leadBoltCutOff = adMobRatio + leadBoltPercentage; }
                if (testMode) { leadBoltRatio += leadBoltPercentage; }
                String message;
                message = "initAdPercentages mAdMobPercentage: " + adMobPercentage;
                message = "initAdPercentages mFacebookPercentage: " + facebookPercentage;
                message = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
                message = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
                message = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
                message = "initAdPercentages mJavascriptAdPercentage: " + javascriptPercentage;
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
                message = "initAdPercentages mFacebookCutOff: " + facebookCutOff;
                message = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
                message = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
                message = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
                message = "initAdPercentages mJavascriptAdCutOff: " + javascriptCutOff;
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
	        // Tests the cut-offs in the order they were built, so the first range containing the
	        // draw wins. A draw at or above every cut-off leaves adHandler null.
	        if (!resetPending && randomPercentage < adMobCutOff) {
	            adHandler = getAdMob();
	        } else if (testMode && randomPercentage < leadBoltCutOff) {
	            adHandler = getLeadBolt();
	        }
	        if (null != adHandler) {
		        adHandler.listener = this;
		        adHandler.isFallback = false;
		        currentFallbackIndex = 0;
	        }
		}
        return adHandler;
    }

    /**
     * Returns 0, 1 or 2. The result drives the even split, and at class load it also feeds
     * maxFallbackIndex.
     */
    private static int countEnabledNetworks() {
        int numberEnabledNetworks = 0;
        if (!resetPending) { ++numberEnabledNetworks; }
        if (testMode) { ++numberEnabledNetworks; }
        return numberEnabledNetworks;
    }
    
    /**
     * This is a compile-time false, so every LeadBolt branch is skipped: its share, its cut-off
     * and fallback slot 5.
     */
    private static final boolean testMode = false;
    /**
     * When false, chooseAdNetwork returns null without drawing.
     */
    private static final boolean enabled = true;
    /**
     * Evaluated once at class load. countEnabledNetworks returns at most 2, so this is 9, and the
     * fallback loop scans slots up to 9.
     */
    private static final int maxFallbackIndex = Math.max(countEnabledNetworks(), 9);
    /**
     * Creates the AdMob handler on first use and keeps it in the field, so later lifecycle
     * forwarding reaches it.
     */
    private static AdHandler getAdMob() {
        if (null == adMob) {
            adMob = new AdMobNetwork();
        }
        return adMob;
    }
    private static AdMobNetwork adMob;
    private static FacebookNetwork facebook;
    private static MillennialMediaNetwork millennialMedia;
    private static MobPartnerNetwork mobPartner;
    private static PlaceholderBanner adZerk;
    private static JavascriptAdNetwork javascriptAd;
    private static LeadBoltNetwork leadBolt;
    /**
     * Same lazy creation as getAdMob, for LeadBolt.
     */
    private static AdHandler getLeadBolt() {
        if (null == leadBolt) {
        	leadBolt = new LeadBoltNetwork();
        }
        return leadBolt;
    }
    private static NullPlaybackDelegate adIQuity;
    private static NoOpAudioAdapter amazon;
    private static SamsungAdHubNetwork samsungAdHub;
    private static AppLovinNetwork appLovin;
    private static StartAppNetwork startApp;
    private static DisabledAdHandler airpush;
    private static DisabledAdProvider airpush360;
    private static NoAdNetwork noAdNetwork;
    // Ad percentages for the various networks:
	private static final int kAdMobInitialPercentage = -1;
	private static final int kFacebookInitialPercentage = -1;
	private static final int kMillennialMediaInitialPercentage = -1;
	private static final int kMobPartnerInitialPercentage = -1;
	private static final int kPlaceholderBannerInitialPercentage = -1;
	private static final int kJavascriptAdInitialPercentage = -1;
	private static final int kLeadBoltInitialPercentage = -1;
	private static final int kAdIQuityInitialPercentage = -1;
	private static final int kAmazonInitialPercentage = -1;
	private static final int kSamsungAdHubInitialPercentage = -1;
	private static final int kAppLovinInitialPercentage = -1;
	private static final int kStartAppInitialPercentage = -1;
	private static final int kAirpushInitialPercentage = -1;
	private static final int kAirpush360InitialPercentage = -1;
	private static final int kStaticAdInitialPercentage = -1;
    /**
     * -1 marks a share that is not yet set. chooseAdNetwork overwrites only the shares of
     * participating networks; all other shares stay -1.
     */
    private static int adMobPercentage = kAdMobInitialPercentage;
    private static int facebookPercentage = kFacebookInitialPercentage;
    private static int millennialMediaPercentage = kMillennialMediaInitialPercentage;
    private static int mobPartnerPercentage = kMobPartnerInitialPercentage;
    private static int adZerkPercentage = kPlaceholderBannerInitialPercentage;
    private static int javascriptPercentage = kJavascriptAdInitialPercentage;
	private static int leadBoltPercentage = kLeadBoltInitialPercentage;
    private static int adIQuityPercentage = kAdIQuityInitialPercentage;
    private static int amazonPercentage = kAmazonInitialPercentage;
    private static int samsungAdHubPercentage = kSamsungAdHubInitialPercentage;
    private static int appLovinPercentage = kAppLovinInitialPercentage;
    private static int startAppPercentage = kStartAppInitialPercentage;
    private static int airpushPercentage = kAirpushInitialPercentage;
    private static int airpush360Percentage = kAirpush360InitialPercentage;
    private static int staticAdPercentage = kStaticAdInitialPercentage;
    /**
     * A cut-off of -1 matches no draw, because draws are never negative. resetCutOffs returns the
     * cut-offs to this value.
     */
    private static int adMobCutOff = kAdMobInitialPercentage;
    private static int facebookCutOff = kFacebookInitialPercentage;
    private static int millennialMediaCutOff = kMillennialMediaInitialPercentage;
    private static int mobPartnerCutOff = kMobPartnerInitialPercentage;
    private static int adZerkCutOff = kPlaceholderBannerInitialPercentage;
    private static int javascriptCutOff = kJavascriptAdInitialPercentage;
    private static int leadBoltCutOff = kLeadBoltInitialPercentage;
    private static int adIQuityCutOff = kAdIQuityInitialPercentage;
    private static int amazonCutOff = kAmazonInitialPercentage;
    private static int samsungAdHubCutOff = kSamsungAdHubInitialPercentage;
    private static int appLovinCutOff = kAppLovinInitialPercentage;
    private static int startAppCutOff = kStartAppInitialPercentage;
    private static int airpushCutOff = kAirpushInitialPercentage;
    private static int airpush360CutOff = kAirpush360InitialPercentage;
    private static int staticAdCutOff = kStaticAdInitialPercentage;
    /**
     * While this is false, chooseAdNetwork rebuilds the cut-offs from the shares.
     */
    private static boolean percentagesInitialized = false;
    /**
     * Fallback position. It is 0 after a pick or after release, and each attach raises it by one
     * before searching.
     */
    private static int currentFallbackIndex;

	/**
	 * While this is false, AdMob takes part in the count, the split, the cut-offs, the draw and
	 * fallback slot 1.
	 */
	private static boolean resetPending = false;
}
