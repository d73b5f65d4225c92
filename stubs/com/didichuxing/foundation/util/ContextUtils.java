// Stand-in for the maker's foundation ContextUtils: the running application's context.
package com.didichuxing.foundation.util;

import android.app.ActivityThread;
import android.content.Context;

public final class ContextUtils {

    private ContextUtils() {
    }

    public static Context getContext() {
        return ActivityThread.currentApplication();
    }
}
