package com.lorsalin.freeonline12;

/**
 * Base for interstitial sources. Index and unit id are fixed at construction, and subclasses build
 * the slot.
 */
abstract class InterstitialProvider {
    final int index; final String adUnitId;

    // Constructor with parameters to set the data fields in the constructor
    public InterstitialProvider(int index, String adUnitId) {
        this.index = index; this.adUnitId = adUnitId;
    }

    abstract InterstitialHelperBase createInterstitial();
}
