// Stand-in for the maker's foundation service loader (scrambled name kept): providers of an interface
// are listed, one class name a line, in the class-path resource META-INF/services/<interface name>
// (as java.util.ServiceLoader reads them); each must carry @ServiceProvider and implement the interface.
package com.didichuxing.foundation.b;

import com.didichuxing.foundation.spi.annotation.ServiceProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.Set;

public class a_2<S> {
    private static final String PREFIX = "META-INF/services/";

    private final Class<S> service;
    private final ClassLoader loader;
    private List<S> providers;

    private a_2(Class<S> service) {
        this.service = service;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        this.loader = cl != null ? cl : service.getClassLoader();
    }

    public static <S> a_2<S> a(Class<S> service) {
        return new a_2<>(service);
    }

    /**
     * The first provider listed for the interface, made once per loader; null when none is listed.
     */
    public synchronized S a() {
        if (providers == null) {
            providers = load();
        }
        return providers.isEmpty() ? null : providers.get(0);
    }

    private List<S> load() {
        List<S> result = new ArrayList<>();
        for (String name : names()) {
            try {
                Class<?> cls = Class.forName(name, false, loader);
                if (!cls.isAnnotationPresent(ServiceProvider.class)) {
                    throw new ServiceConfigurationError(name + " is listed for " + service.getName()
                            + " but is not annotated @ServiceProvider");
                }
                if (!service.isAssignableFrom(cls)) {
                    throw new ServiceConfigurationError(name + " does not implement " + service.getName());
                }
                Constructor<?> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                result.add(service.cast(constructor.newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new ServiceConfigurationError("cannot make provider " + name, e);
            }
        }
        return result;
    }

    private Set<String> names() {
        Set<String> names = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources(PREFIX + service.getName());
            while (urls.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        int hash = line.indexOf('#');
                        String name = (hash >= 0 ? line.substring(0, hash) : line).trim();
                        if (!name.isEmpty()) {
                            names.add(name);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new ServiceConfigurationError("cannot read providers of " + service.getName(), e);
        }
        return names;
    }
}
