package com.lorsalin.freeonline12;

/**
 * AppLovin's place among the ad networks. Its SDK is not here, so it shows nothing, as NoAdNetwork.
 */
public final class AppLovinNetwork extends NoAdNetwork {
}
