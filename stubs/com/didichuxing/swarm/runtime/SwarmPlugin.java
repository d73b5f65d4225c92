// Stand-in for the maker's Swarm plugin base: a plugin made by the host is the current one, and
// its bundle's context reaches the services registered with the framework.
package com.didichuxing.swarm.runtime;

import org.osgi.framework.Bundle;

public class SwarmPlugin {

    private static SwarmPlugin instance;

    private final Bundle bundle = new Bundle();

    public SwarmPlugin() {
        synchronized (SwarmPlugin.class) {
            instance = this;
        }
    }

    /** The plugin made last, or null before the host has made one. */
    public static synchronized SwarmPlugin getInstance() {
        return instance;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
