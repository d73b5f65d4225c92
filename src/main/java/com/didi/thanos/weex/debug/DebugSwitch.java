/*
 * Opens the debug screen after a rapid series of clicks on an attached view; the static counter
 * and timestamp are shared by every attached view, so clicks on different views count together.
 */
package com.didi.thanos.weex.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 负责Debug的开关控制，快速连续点击组件以打开Debug面板
 */
public final class DebugSwitch {

    private static int touchCount;
    private static long touchTime;

    private DebugSwitch() {
    }

    public static void attachView(final View view) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long now = System.currentTimeMillis();
                // touchTime starts at 0 and is reset to 0 after each opening, so a first click
                // always resets; clicks at 0, 100, 200, 300, 400 and 500 ms open the screen on the
                // sixth.
                if (now - touchTime > 500) { // 间隔超过500ms则重新计数
                    touchCount = 0;
                } else {
                    touchCount++;
                }
                touchTime = now;

                if (touchCount >= 5) {
                    startDebugActivity(view.getContext());
                    touchCount = 0;
                    touchTime = 0;
                }
            }
        });
    }

    public static void startDebugActivity(Context context) {
        Class clazz = DebugActivity.class;
        try {
            // Uses the external debug activity when that class can be loaded by name, and
            // otherwise keeps DebugActivity.
            clazz = Class.forName("com.didi.thanos.debug.ExternalDebugActivity");
        } catch (Exception e) {
            // ignore
        }
        try {
            Intent intent = new Intent(context, clazz);
            // Starting an activity from a non-Activity context requires a new task.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
