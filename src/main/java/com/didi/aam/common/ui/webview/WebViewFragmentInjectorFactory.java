/*
 * Fills a WebViewFragment's injected fields. The BaseFragment injector runs first; then one value
 * from each of six providers is copied into the navigator, presenter, toaster, printer, event bus
 * and executor fields. create and the constructor only store the providers, so the work happens in
 * injectFields.
 */
package com.didi.aam.common.ui.webview;

import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.BaseFragment;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.oil.ui.bp.PrinterContract;
import com.didi.aam.common.log.Navigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewFragmentInjectorFactory implements MembersInjector {
    /**
     * Set to true in the static block, so the null checks in the constructor never throw.
     */
    private static final boolean $assertionsOff;
    private final MembersInjector<BaseFragment> supertypeInjector;
    private final Provider<Navigator> navigatorProvider;
    private final Provider<WebViewContract.Presenter> presenterProvider;
    private final Provider<ToastHelper> toasterProvider;
    private final Provider<PrinterContract.Presenter> printerProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<BackgroundExecutor> executorProvider;

    @Override
    public void injectMembers(Object o) {
        this.injectFields((WebViewFragment)o);
    }

    /**
     * Stores the supertype injector and the six providers. Each one is checked for null only when
     * assertions are on.
     */
    public WebViewFragmentInjectorFactory(MembersInjector<BaseFragment> supertypeInjector, Provider<Navigator> navigatorProvider, Provider<WebViewContract.Presenter> presenterProvider, Provider<ToastHelper> toasterProvider, Provider<PrinterContract.Presenter> printerProvider, Provider<EventBus> eventBusProvider, Provider<BackgroundExecutor> executorProvider) {
        if (!$assertionsOff && supertypeInjector == null) {
            throw new AssertionError();
        } else {
            this.supertypeInjector = supertypeInjector;
            if (!$assertionsOff && navigatorProvider == null) {
                throw new AssertionError();
            } else {
                this.navigatorProvider = navigatorProvider;
                if (!$assertionsOff && presenterProvider == null) {
                    throw new AssertionError();
                } else {
                    this.presenterProvider = presenterProvider;
                    if (!$assertionsOff && toasterProvider == null) {
                        throw new AssertionError();
                    } else {
                        this.toasterProvider = toasterProvider;
                        if (!$assertionsOff && printerProvider == null) {
                            throw new AssertionError();
                        } else {
                            this.printerProvider = printerProvider;
                            if (!$assertionsOff && eventBusProvider == null) {
                                throw new AssertionError();
                            } else {
                                this.eventBusProvider = eventBusProvider;
                                if (!$assertionsOff && executorProvider == null) {
                                    throw new AssertionError();
                                } else {
                                    this.executorProvider = executorProvider;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rejects a null instance. The base class fields are injected before the subclass fields, and
     * each provider is asked for a value once per call.
     */
    public void injectFields(WebViewFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            this.supertypeInjector.injectMembers(instance);
            instance.bluetoothOpener = this.navigatorProvider.get();
            instance.presenter = this.presenterProvider.get();
            instance.toaster = this.toasterProvider.get();
            instance.printer = this.printerProvider.get();
            instance.eventBus = this.eventBusProvider.get();
            instance.backgroundExecutor = this.executorProvider.get();
        }
    }

    /**
     * Static factory that passes its arguments straight to the constructor.
     */
    public static MembersInjector<WebViewFragment> create(MembersInjector<BaseFragment> supertypeInjector, Provider<Navigator> navigatorProvider, Provider<WebViewContract.Presenter> presenterProvider, Provider<ToastHelper> toasterProvider, Provider<PrinterContract.Presenter> printerProvider, Provider<EventBus> eventBusProvider, Provider<BackgroundExecutor> executorProvider) {
        return new WebViewFragmentInjectorFactory(supertypeInjector, navigatorProvider, presenterProvider, toasterProvider, printerProvider, eventBusProvider, executorProvider);
    }

    static {
        $assertionsOff = true;
    }
}
