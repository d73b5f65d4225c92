package com.didi.aam;

import com.didi.aam.common.ui.util.OmegaTracker;

/**
 * The app's usage statistics.
 */
public class StatsHelper {

    /**
     * Records the memory state each time the main screen comes to the front.
     */
    public void start() {
        OmegaTracker.trackMemInfo(false);
    }
}
