// Stand-in for Apollo's scrambled toggle: b() is allow(), c() the experiment.
package com.didichuxing.apollo.sdk;

public final class k {

    private final IToggle toggle;

    k(IToggle toggle) {
        this.toggle = toggle;
    }

    public boolean b() {
        return toggle.allow();
    }

    public i c() {
        return new i(toggle.getExperiment());
    }
}
