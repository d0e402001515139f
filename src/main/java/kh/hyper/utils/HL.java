/*
 * Writes info and warning lines to the Android log under one tag.
 */
package kh.hyper.utils;

import android.util.Log;

/**
 * The framework's log: i formats "{}" placeholders with its arguments in order.
 */
public final class HL {

    private static final String TAG = "HL";

    public static void i(String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            // Each argument fills the next "{}": "a {} b {}" with the single argument 1 gives "a 1
            // b {}", and arguments beyond the last placeholder are dropped.
            int at = format.indexOf("{}", start);
            if (at < 0) {
                break;
            }
            text.append(format, start, at).append(arg);
            start = at + 2;
        }
        Log.i(TAG, text.append(format.substring(start)).toString());
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
