/*
 * Keeps a static list of activities that every ActivityStack instance shares. The list is
 * synchronized, and finishAll calls finish on each non-null entry.
 */
package com.didi.aam.core.base.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity Stack
 */
public class ActivityStack {

    private static List<Activity> activities = Collections.synchronizedList(new ArrayList<Activity>());

    void push(Activity activity) {
        ActivityStack.activities.add(activity);
    }

    void pop(Activity activity) {
        // Removes only the first equal entry. An activity pushed twice is still listed once after
        // a single pop.
        ActivityStack.activities.remove(activity);
    }

    /**
     * 完成所有Activity
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
