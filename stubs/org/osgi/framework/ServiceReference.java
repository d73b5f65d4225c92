// Stand-in for Swarm's (repackaged OSGi) service reference: names the service's class.
package org.osgi.framework;

public class ServiceReference<S> {

    final Class<S> clazz;

    ServiceReference(Class<S> clazz) {
        this.clazz = clazz;
    }
}
