// Stand-in for Apollo's logger: writes to android.util.Log under the tag "Apollo".
package com.didichuxing.apollo.sdk.log;

import android.util.Log;

public final class ApolloLogger {

    private ApolloLogger() {
    }

    public static void log(String msg) {
        Log.d("Apollo", String.valueOf(msg));
    }
}
