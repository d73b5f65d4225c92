package com.didi.aam;

/**
 * Something that follows the login session: started on login, stopped on logout.
 */
public interface BundleLifecycle {
    void start();

    void stop();
}
