// Stand-in for React Native's ReactModuleInfoProvider: the type of the module-info class that RN's
// annotation processor would generate for a package; nothing here reads module infos.
package com.facebook.react.module.model;

public interface ReactModuleInfoProvider {
}
