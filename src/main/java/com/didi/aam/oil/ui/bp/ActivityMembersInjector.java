/*
 * Injects SmallTicketSettingActivity through Dagger's MembersInjector contract. The constructor
 * stores one parent injector and four providers. Each injectFields call first delegates to the
 * BaseActivity injector, then calls get on each provider and assigns the result to the matching
 * activity field. create is the static factory for this injector, and injectMembers is the untyped
 * entry point that casts and forwards to injectFields.
 */
package com.didi.aam.oil.ui.bp;

import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.BaseActivity;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.common.log.Navigator;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the activity's fields from providers, with BaseActivity's fields first.
 */
public final class ActivityMembersInjector implements MembersInjector {
    private final MembersInjector<BaseActivity> parentInjector;
    private final Provider<ToastHelper> toasterProvider;
    private final Provider<PrinterContract.Presenter> presenterProvider;
    private final Provider<Navigator> navigatorProvider;
    private final Provider<EventBus> eventBusProvider;

    @Override
    public void injectMembers(Object instance) {
        // The raw MembersInjector type accepts any Object, so any instance other than a
        // SmallTicketSettingActivity fails here with ClassCastException.
        injectFields((SmallTicketSettingActivity) instance);
    }

    public ActivityMembersInjector(
            MembersInjector<BaseActivity> parentInjector,
            Provider<ToastHelper> toasterProvider,
            Provider<PrinterContract.Presenter> presenterProvider,
            Provider<Navigator> navigatorProvider,
            Provider<EventBus> eventBusProvider) {
        // These asserts check only when the JVM runs with assertions enabled; otherwise a null
        // provider surfaces later as a NullPointerException inside injectFields.
        assert parentInjector != null;
        this.parentInjector = parentInjector;
        assert toasterProvider != null;
        this.toasterProvider = toasterProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert navigatorProvider != null;
        this.navigatorProvider = navigatorProvider;
        assert eventBusProvider != null;
        this.eventBusProvider = eventBusProvider;
    }

    public void injectFields(SmallTicketSettingActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        parentInjector.injectMembers(instance);
        // Each provider's get is called once per injection, so whether the activity shares an
        // instance with others depends on how that provider is scoped.
        instance.toaster = toasterProvider.get();
        instance.presenter = presenterProvider.get();
        instance.navigator = navigatorProvider.get();
        instance.eventBus = eventBusProvider.get();
    }

    public static MembersInjector<SmallTicketSettingActivity> create(
            MembersInjector<BaseActivity> parentInjector,
            Provider<ToastHelper> toasterProvider,
            Provider<PrinterContract.Presenter> presenterProvider,
            Provider<Navigator> navigatorProvider,
            Provider<EventBus> eventBusProvider) {
        return new ActivityMembersInjector(parentInjector, toasterProvider, presenterProvider, navigatorProvider, eventBusProvider);
    }
}
