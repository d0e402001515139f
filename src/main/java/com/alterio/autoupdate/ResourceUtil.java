/*
 * Turns resource names into ids in the app's own package; a name that isn't found gives 0, as
 * Resources.getIdentifier does.
 */
package com.alterio.autoupdate;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * Passing the package name limits every lookup to this app's resources.
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
