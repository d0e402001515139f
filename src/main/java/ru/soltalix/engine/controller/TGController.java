/*
 * Holds the server addresses and the debug flag that init reads from the settings.
 */
package ru.soltalix.engine.controller;

import kh.hyper.core.Module;

/**
 * The settings TGPlatform.init reads.
 */
public class TGController extends Module {

    public boolean gameDebug;
    public String serverUrl;
    public String serviceUrl;
}
