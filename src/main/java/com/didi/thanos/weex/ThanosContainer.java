package com.didi.thanos.weex;

/**
 * A screen that hosts ThanosViews, found by the Weex instance id of their page.
 */
public interface ThanosContainer {

    ThanosView getThanosViewById(String instanceId);
}
