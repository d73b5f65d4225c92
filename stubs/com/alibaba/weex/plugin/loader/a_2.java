// Stand-in for the Weex plugin loader's "load all" (WeexPluginContainer.loadAll), under the scrambled
// name the caller uses. It registers the plugins packaged with the app; the app packages none (its
// modules and components are registered by ThanosManager), so there is nothing to register.
package com.alibaba.weex.plugin.loader;

import android.content.Context;

public class a_2 {

    public static void a(Context context) {
    }
}
