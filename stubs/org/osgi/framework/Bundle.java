// Stand-in for Swarm's (repackaged OSGi) bundle: c() gives its bundle context.
package org.osgi.framework;

public class Bundle {

    private final b context = new b();

    public b c() {
        return context;
    }
}
