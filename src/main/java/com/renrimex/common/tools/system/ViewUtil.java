/*
 * Reads the status bar height from the framework's dimension resource, looked up by name at run
 * time.
 */
package com.renrimex.common.tools.system;

import android.content.Context;
import android.content.res.Resources;

public class ViewUtil {

    /**
     * The system's status bar height in pixels, 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name in the android package, so no compile-time resource id is needed.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which gives a height of 0 and
        // no padding.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
