// Stand-in for Apollo's scrambled entry (a toggle lookup by name), under the name the speech code uses.
package com.didichuxing.apollo.sdk;

public final class a_2 {

    private a_2() {
    }

    public static k a(String name) {
        return new k(Apollo.getToggle(name));
    }
}
