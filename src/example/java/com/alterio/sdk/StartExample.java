/*
 * Drives the game's start under Robolectric and prints everything it logs.
 */
package com.alterio.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part and no more. It starts the game's activity, creates SDKInterfaceImpl
 * and calls init() as the game does; what comes back, the Android log included, is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        // setup() runs create, start and resume, so TGPlatform already holds this activity as the
        // top one when init is called.
        Robolectric.buildActivity(MainActivity.class).setup();
        new SDKInterfaceImpl().init();
    }
}
