/*
 * Injects a SmallTicketModule with a printer service client, a navigator and an event bus. Builder
 * takes an AppComponent, and initialize() wraps its context, navigator and eventBus methods in
 * Factory providers that call the AppComponent on every get() and throw on null. It then derives
 * the printer client provider from the context provider and builds one MembersInjector.
 * injectSmallTicketModule passes the module straight to that injector, and the module's
 * ReactContextBaseJavaModule supertype gets a no-op injector.
 */
package com.didi.aam.app.di;

import android.content.Context;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.oil.service.bp.service.PrinterServiceClientFactory;
import com.didi.aam.oil.ui.reactnative.module.SmallTicketModule;
import com.didi.aam.oil.ui.reactnative.module.SmallTicketModule_MembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * There is no DoubleCheck here: each provider in this class that wraps the AppComponent calls it
 * anew on every get().
 */
public final class DaggerSmallTicketComponent implements SmallTicketInjector {
  /**
   * Used only to build printerServiceClientProvider; the module never receives a Context provider
   * directly.
   */
  private Provider<Context> contextProvider;

  private Provider<PrinterServiceClient> printerServiceClientProvider;

  private Provider<Navigator> navigatorProvider;

  private Provider<EventBus> eventBusProvider;

  private MembersInjector<SmallTicketModule> smallTicketMembersInjector;

  /**
   * Private, reached only through Builder.build(); the assert runs only when assertions are
   * enabled.
   */
  private DaggerSmallTicketComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * contextProvider must be assigned before printerServiceClientProvider, because the
   * PrinterServiceClient factory captures the field's value when it is created.
   */
  private void initialize(final Builder builder) {

    // This wrapper reads builder.appComponent only when get() runs, and turns a null context into
    // a NullPointerException.
    this.contextProvider =
        new Factory<Context>() {
          @Override
          public Context get() {
            return getContext();
          }

          public Context getContext() {
            Context ret = builder.appComponent.context();
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    this.printerServiceClientProvider = PrinterServiceClientFactory.create(contextProvider);

    // navigatorProvider and eventBusProvider do not depend on each other or on the printer client,
    // but both must be assigned before smallTicketMembersInjector.
    this.navigatorProvider =
        new Factory<Navigator>() {
          @Override
          public Navigator get() {
            return getNavigator();
          }

          public Navigator getNavigator() {
            Navigator ret = builder.appComponent.navigator();
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    this.eventBusProvider =
        new Factory<EventBus>() {
          @Override
          public EventBus get() {
            return getEventBus();
          }

          public EventBus getEventBus() {
            EventBus ret = builder.appComponent.eventBus();
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    // Argument order matches the module's dependencies as created here: supertype injector,
    // printer client, navigator, event bus.
    this.smallTicketMembersInjector =
        SmallTicketModule_MembersInjector.create(
            MembersInjectors.<com.facebook.react.bridge.ReactContextBaseJavaModule>noOp(),
            printerServiceClientProvider,
            navigatorProvider,
            eventBusProvider);
  }

  @Override
  public void injectSmallTicketModule(SmallTicketModule smallTicketModule) {
    // Each call re-runs the injector, so the navigator and event bus are fetched again from the
    // AppComponent.
    smallTicketMembersInjector.injectMembers(smallTicketModule);
  }

  /**
   * Built components keep this Builder, so setting a different AppComponent afterwards changes
   * what their providers return.
   */
  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException when setAppComponent was never called; otherwise each call
     * returns a new component.
     */
    public SmallTicketInjector build() {
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerSmallTicketComponent(this);
    }

    public Builder setAppComponent(AppComponent appComponent) {
      // Rejecting null here means build() only ever sees an unset field, never an explicit null.
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }
  }
}
