package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the {@link ResourceTranscoder}s registered for pairs of resource and transcode classes.
 */
public class d {

    /**
     * One static lookup key is shared by all instances and overwritten before each query. It must
     * only be touched inside synchronized (GET_KEY).
     */
    private final static MultiClassKey GET_KEY = new MultiClassKey();
    private final Map<MultiClassKey, ResourceTranscoder<?, ?>> factories = new HashMap<>();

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
    public <Z, R> void register(Class<Z> resourceClass, Class<R> transcodeClass,
                                   ResourceTranscoder<Z, R> transcoder) {
        // Each registration gets a new key. The shared lookup key must never be stored in the map,
        // because it is mutated on every query.
        factories.put(new MultiClassKey(resourceClass, transcodeClass), transcoder);
    }

    /**
     * Returns the transcoder registered for the given resource and transcoded classes,
     * or a {@link UnitTranscoder} if given two classes that are the same.
     *
     * @param resourceClass The base resource class the registered transcoder can
     *                      handle transcoding.
     * @param transcodeClass The target transcode class the registered transcoder can
     *                       transcode the base resource class to.
     * @throws IllegalArgumentException Thrown if no transcoder is registered for the
     *                                  given classes.
     */
    @SuppressWarnings("unchecked")
    public <Z, R> ResourceTranscoder<Z, R> get(Class<Z> resourceClass, Class<R> transcodeClass) {
        // Identical classes return UnitTranscoder.get() before any lookup. Such a pair needs no registration, and
        // a transcoder registered for it is never returned.
        if (resourceClass.equals(transcodeClass)) {
            return (ResourceTranscoder<Z, R>) UnitTranscoder.get();
        }
        final ResourceTranscoder<Z, R> result;
        synchronized (GET_KEY) {
            GET_KEY.set(resourceClass, transcodeClass);
            result = (ResourceTranscoder<Z, R>) factories.get(GET_KEY);
        }
        // This covers both an unregistered pair and a pair registered with a null transcoder.
        if (result == null) {
            throw new IllegalArgumentException("No transcoder registered for "
                    + resourceClass + " and " + transcodeClass);
        }
        return result;
    }
}
