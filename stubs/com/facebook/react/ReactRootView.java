// Stand-in for React Native's ReactRootView: a plain FrameLayout; starting an application in it
// starts its instance manager, and no JavaScript view is drawn.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        reactInstanceManager.createReactContextInBackground();
    }
}
