/*
 * Unity's UnitySendMessage invokes the named GameObject method, but this one invokes nothing.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (the engine is not rebuilt): the activity Unity holds, and
 * UnitySendMessage, which prints what the game would receive and keeps it for a check to read.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Each message as "object method message".
     */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + " " + method + " " + message;
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
