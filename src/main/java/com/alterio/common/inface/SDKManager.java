package com.alterio.common.inface;

/**
 * Values the game hands to the SDK.
 */
public class SDKManager {

    /**
     * Set by the game: its payment string, whose second "_"-separated field is the server id.
     */
    public static String paymentString;
}
