package com.didi.thanos.weex;

/**
 * What a page's Omega events are tagged with.
 */
public interface IOmegaThanosPage {

    String getThanosVersion();

    String getModuleId();

    String getModuleVersion();

    String getModuleUrl();
}
