// Stand-in for the maker's com.didi.sdk toast helper: short toasts, shown on the main thread.
package com.didi.sdk.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public final class ToastHelper {

    private ToastHelper() {
    }

    public static void showResToast(Context context, int resId) {
        if (context != null) {
            showTextToast(context, context.getString(resId));
        }
    }

    public static void showTextToast(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
