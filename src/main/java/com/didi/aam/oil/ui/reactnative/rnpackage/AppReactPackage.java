/*
 * Registers seven native modules with React Native as a lazy package. Each ModuleSpec pairs a
 * module class with a provider that builds the module only when React asks for it. Every provider
 * captures the one ReactApplicationContext passed to getNativeModules. The package contributes no
 * JavaScript modules and no view managers. Module metadata such as names is obtained through
 * LazyReactPackage's reflection helper.
 */
package com.didi.aam.oil.ui.reactnative.rnpackage;

import com.didi.aam.oil.ui.reactnative.module.LoginModule;
import com.didi.aam.oil.ui.reactnative.module.OmegaModule;
import com.didi.aam.oil.ui.reactnative.module.ProgressDialogModule;
import com.didi.aam.oil.ui.reactnative.module.SmallTicketModule;
import com.didi.aam.oil.ui.reactnative.module.SpeechModule;
import com.didi.aam.oil.ui.reactnative.module.ToastModule;
import com.didi.aam.oil.ui.reactnative.module.WebViewModule;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class AppReactPackage extends LazyReactPackage {

    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext context) {
        return Arrays.asList(
                new ModuleSpec(SmallTicketModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new SmallTicketModule(context);
                    }
                }),
                new ModuleSpec(SpeechModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new SpeechModule(context);
                    }
                }),
                new ModuleSpec(LoginModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new LoginModule(context);
                    }
                }),
                new ModuleSpec(ProgressDialogModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new ProgressDialogModule(context);
                    }
                }),
                new ModuleSpec(ToastModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new ToastModule(context);
                    }
                }),
                new ModuleSpec(OmegaModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new OmegaModule(context);
                    }
                }),
                new ModuleSpec(WebViewModule.class, new Provider<NativeModule>() {
                    @Override
                    public NativeModule get() {
                        return new WebViewModule(context);
                    }
                })

        );
    }

    /**
     * Empty: no JavaScript modules are registered for native code to call into through this
     * package.
     */
    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext context) {
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Delegates to the base class's reflection-based lookup. The names it reports come from
        // each module's @ReactModule annotation.
        return getReactModuleInfoProviderViaReflection(this);
    }
}
