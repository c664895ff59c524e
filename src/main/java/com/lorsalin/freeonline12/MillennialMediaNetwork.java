package com.lorsalin.freeonline12;

/**
 * MillennialMedia's place among the ad networks. Its SDK is not here, so it shows nothing, as NoAdNetwork.
 */
public final class MillennialMediaNetwork extends NoAdNetwork {
}
