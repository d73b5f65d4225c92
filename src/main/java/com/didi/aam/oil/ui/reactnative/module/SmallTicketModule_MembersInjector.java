/*
 * Sets the injectable fields of a SmallTicketModule. It first runs the injector for
 * ReactContextBaseJavaModule, then assigns the printer service client, the navigator and the event
 * bus from their providers. The injector holds only final references, so one instance can inject
 * any number of modules. Each module gets whatever its provider's get() returns at that moment.
 */
package com.didi.aam.oil.ui.reactnative.module;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.common.log.Navigator;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds one provider per injected field and one injector for the superclass. All are fixed at
 * construction.
 */
public final class SmallTicketModule_MembersInjector implements MembersInjector<SmallTicketModule> {
  private final MembersInjector<ReactContextBaseJavaModule> supertypeInjector;

  private final Provider<PrinterServiceClient> mBluetoothPrinterServiceProxyProvider;

  private final Provider<Navigator> mNavigatorProvider;

  private final Provider<EventBus> mRxBusProvider;

  public SmallTicketModule_MembersInjector(
      MembersInjector<ReactContextBaseJavaModule> supertypeInjector,
      Provider<PrinterServiceClient> mBluetoothPrinterServiceProxyProvider,
      Provider<Navigator> mNavigatorProvider,
      Provider<EventBus> mRxBusProvider) {
    this.supertypeInjector = supertypeInjector;
    this.mBluetoothPrinterServiceProxyProvider = mBluetoothPrinterServiceProxyProvider;
    this.mNavigatorProvider = mNavigatorProvider;
    this.mRxBusProvider = mRxBusProvider;
  }

  @Override
  public void injectMembers(SmallTicketModule instance) {
    // A null target fails fast here, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own fields. The subclass assignments
    // below therefore run against a fully injected base.
    supertypeInjector.injectMembers(instance);
    // Every injectMembers call asks each provider again. Whether two modules end up sharing one
    // client, navigator or bus depends on how the provider is scoped, not on this class.
    instance.mBluetoothPrinterServiceProxy = mBluetoothPrinterServiceProxyProvider.get();
    instance.mNavigator = mNavigatorProvider.get();
    instance.mRxBus = mRxBusProvider.get();
  }

  /**
   * Static factory with the same parameters as the constructor. It only wraps them in a new
   * injector.
   */
  public static MembersInjector<SmallTicketModule> create(
      MembersInjector<ReactContextBaseJavaModule> supertypeInjector,
      Provider<PrinterServiceClient> mBluetoothPrinterServiceProxyProvider,
      Provider<Navigator> mNavigatorProvider,
      Provider<EventBus> mRxBusProvider) {
    return new SmallTicketModule_MembersInjector(
        supertypeInjector,
        mBluetoothPrinterServiceProxyProvider,
        mNavigatorProvider,
        mRxBusProvider);
  }
}
