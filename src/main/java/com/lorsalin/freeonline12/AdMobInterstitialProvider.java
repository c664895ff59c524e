package com.lorsalin.freeonline12;

/**
 * Each call to createInterstitial builds a new InterstitialAdSlot with a fixed ad unit id.
 */
final class AdMobInterstitialProvider extends InterstitialProvider{
    // Constructor with parameters to set the data fields in the constructor
    AdMobInterstitialProvider(int index, String adMobUnitId) {
        super(index, adMobUnitId);
    }

    @Override
    final InterstitialHelperBase createInterstitial() {
        return new InterstitialAdSlot("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }
}
