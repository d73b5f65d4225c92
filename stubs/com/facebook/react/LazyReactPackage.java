// Stand-in for React Native's LazyReactPackage: a package that lists its modules as ModuleSpecs.
package com.facebook.react;

import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class LazyReactPackage implements ReactPackage {

    /**
     * Loads the module-info class generated for the package, named "<package class>$$ReactModuleInfoProvider".
     * No annotation processor runs in this build, so a package without such a class gets an
     * IllegalStateException.
     */
    public static ReactModuleInfoProvider getReactModuleInfoProviderViaReflection(LazyReactPackage reactPackage) {
        String name = reactPackage.getClass().getName() + "$$ReactModuleInfoProvider";
        try {
            return (ReactModuleInfoProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No module info class " + name, e);
        }
    }

    public abstract List<ModuleSpec> getNativeModules(ReactApplicationContext reactContext);

    public abstract ReactModuleInfoProvider getReactModuleInfoProvider();

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        for (ModuleSpec spec : getNativeModules(reactContext)) {
            modules.add(spec.getType().cast(spec.getProvider().get()));
        }
        return modules;
    }
}
