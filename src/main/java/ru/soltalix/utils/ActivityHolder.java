/*
 * Holds one Activity reference that UserManager uses for dialogs and page launches; each set
 * simply replaces the last.
 */
package ru.soltalix.utils;

import android.app.Activity;

import kh.hyper.core.Module;

/**
 * The activity TGPlatform was last told had resumed, the init context until then.
 */
public class ActivityHolder extends Module {

    private Activity topActivity;

    public Activity getTopActivity() {
        return topActivity;
    }

    public void setTopActivity(Activity activity) {
        topActivity = activity;
    }
}
