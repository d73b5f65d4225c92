package com.didi.unifylogin.base.net;

/**
 * Tells the login module which environment to use; asked at each request.
 */
public interface LoginEnvironmentProvider {
    LoginEnvironment getEnvironment();
}
