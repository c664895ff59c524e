package com.lorsalin.freeonline12;

/**
 * Facebook's place among the ad networks. Its SDK is not here, so it shows nothing, as NoAdNetwork.
 */
public final class FacebookNetwork extends NoAdNetwork {
}
