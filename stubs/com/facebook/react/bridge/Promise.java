// Stand-in for React Native's Promise: the result a module hands back to the calling bundle.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);
}
