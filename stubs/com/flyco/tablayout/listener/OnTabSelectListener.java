// Stand-in for Flyco TabLayout's OnTabSelectListener: told when a tab is tapped.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /**
     * A tab other than the current one was tapped; the pager has moved to it.
     */
    void onTabSelect(int position);

    /**
     * The current tab was tapped again.
     */
    void onTabReselect(int position);
}
