/*
 * Dagger members injector for BluetoothPrinterService. It first lets the base Service injector
 * run, then sets the service's four package-visible fields from their providers. create builds it
 * from the same five inputs the constructor takes. It has to run before the service handles any
 * intent, because the connection code reads those fields.
 */
package com.didi.aam.oil.service.bp.service;

import android.app.Service;

import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BluetoothPrinterServiceMembersInjector
    implements MembersInjector {
  private final MembersInjector<Service> serviceInjector;
  private final Provider<HistoryBluetoothPrinters> historyPrintersProvider;
  private final Provider<BackgroundExecutor> executorProvider;
  private final Provider<ApiServiceFactory> apiServiceFactoryProvider;
  private final Provider<DeviceInfo> deviceInfoProvider;

  public BluetoothPrinterServiceMembersInjector(
      MembersInjector<Service> serviceInjector,
      Provider<HistoryBluetoothPrinters> historyPrintersProvider,
      Provider<BackgroundExecutor> executorProvider,
      Provider<ApiServiceFactory> apiServiceFactoryProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    // These asserts check for null only when assertions are enabled; otherwise a null input shows
    // up later, when injectMembers is called.
    assert serviceInjector != null;
    this.serviceInjector = serviceInjector;
    assert historyPrintersProvider != null;
    this.historyPrintersProvider = historyPrintersProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert apiServiceFactoryProvider != null;
    this.apiServiceFactoryProvider = apiServiceFactoryProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  /**
   * Raw-type entry point: it casts and delegates, so an instance of any other class throws
   * ClassCastException.
   */
  @Override
  public void injectMembers(Object instance) {
    injectMembers((BluetoothPrinterService) instance);
  }

  public void injectMembers(BluetoothPrinterService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members come first; then each field takes one get() from its provider, and that
    // provider's scope decides whether the value is shared.
    serviceInjector.injectMembers(instance);
    instance.historyPrinters = historyPrintersProvider.get();
    instance.executor = executorProvider.get();
    instance.apiServiceFactory = apiServiceFactoryProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
  }

  public static MembersInjector<BluetoothPrinterService> create(
      MembersInjector<Service> serviceInjector,
      Provider<HistoryBluetoothPrinters> historyPrintersProvider,
      Provider<BackgroundExecutor> executorProvider,
      Provider<ApiServiceFactory> apiServiceFactoryProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    return new BluetoothPrinterServiceMembersInjector(serviceInjector,
        historyPrintersProvider,
        executorProvider,
        apiServiceFactoryProvider,
        deviceInfoProvider);
    }
}
