// Stand-in for the Apollo SDK's second entry name; looks toggles up through Apollo (all off).
package com.didichuxing.apollo.sdk;

public final class ApolloSdk {

    private ApolloSdk() {
    }

    public static IToggle getToggle(String name) {
        return Apollo.getToggle(name);
    }
}
