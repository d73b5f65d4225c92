// Stand-in for Swarm's scrambled OSGi BundleContext: a(Class) finds a service reference (null when
// nothing is registered for the class), a(reference) gives the service. The host registers its
// services (the Application, AssetService, UserService) with registerService; the registry is
// shared by every bundle of the framework.
package org.osgi.framework;

import java.util.HashMap;
import java.util.Map;

public class b {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <S> void registerService(Class<S> clazz, S service) {
        if (service == null) {
            services.remove(clazz);
        } else {
            services.put(clazz, service);
        }
    }

    public <S> ServiceReference<S> a(Class<S> clazz) {
        synchronized (b.class) {
            return services.containsKey(clazz) ? new ServiceReference<>(clazz) : null;
        }
    }

    public <S> S a(ServiceReference<S> reference) {
        if (reference == null) {
            return null;
        }
        synchronized (b.class) {
            return reference.clazz.cast(services.get(reference.clazz));
        }
    }
}
