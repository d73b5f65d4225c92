package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.f.g;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the {@link c}s registered for pairs of resource and transcode classes.
 */
public class d {

    /**
     * One static lookup key is shared by all instances and overwritten before each query. It must
     * only be touched inside synchronized (a).
     */
    private final static g a = new g();
    private final Map<g, c<?, ?>> b = new HashMap<>();

    /**
     * Registers the given transcoder to transcode from the given resource class to the
     * given transcode class.
     *
     * <p>
     *     If a transcoder has already been registered to transcode from the given class to the
     *     given transcoded class, it will be replaced.
     * </p>
     *
     * @param resourceClass The base resource class the registered transcoder can
     *                      handle transcoding.
     * @param transcodeClass The target transcode class the registered transcoder can
     *                       transcode the base resource class to.
     * @param transcoder The transcoder to register.
     */
    public <Z, R> void a(Class<Z> resourceClass, Class<R> transcodeClass,
                                   c<Z, R> transcoder) {
        // Each registration gets a new key. The shared lookup key must never be stored in the map,
        // because it is mutated on every query.
        b.put(new g(resourceClass, transcodeClass), transcoder);
    }

    /**
     * Returns the transcoder registered for the given resource and transcoded classes,
     * or an {@link e} if given two classes that are the same.
     *
     * @param resourceClass The base resource class the registered transcoder can
     *                      handle transcoding.
     * @param transcodeClass The target transcode class the registered transcoder can
     *                       transcode the base resource class to.
     * @throws IllegalArgumentException Thrown if no transcoder is registered for the
     *                                  given classes.
     */
    @SuppressWarnings("unchecked")
    public <Z, R> c<Z, R> a(Class<Z> resourceClass, Class<R> transcodeClass) {
        // Identical classes return e.b() before any lookup. Such a pair needs no registration, and
        // a transcoder registered for it is never returned.
        if (resourceClass.equals(transcodeClass)) {
            return (c<Z, R>) e.b();
        }
        final c<Z, R> result;
        synchronized (a) {
            a.a(resourceClass, transcodeClass);
            result = (c<Z, R>) b.get(a);
        }
        // This covers both an unregistered pair and a pair registered with a null transcoder.
        if (result == null) {
            throw new IllegalArgumentException("No transcoder registered for "
                    + resourceClass + " and " + transcodeClass);
        }
        return result;
    }
}
