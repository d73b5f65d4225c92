/*
 * Shows a short toast for a message, and returns without showing anything when the context is null
 * or is an Application instance.
 */
package com.didichuxing.upgrade.util;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

/**
 * 安全显示toast
 */

public class ToastUtil {

    /**
     * toast
     */
    public static void showToast(Context context, CharSequence message) {
        if (context == null)
            return;
        if (context instanceof Application)
            return;

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
