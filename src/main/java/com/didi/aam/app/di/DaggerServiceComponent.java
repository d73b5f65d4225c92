/*
 * Resolves dependencies for two Android services. Builder takes an AppComponent, build() checks it
 * and constructs the component, and initialize() builds one MembersInjector per service from
 * providers that forward to that AppComponent. Each provider calls its AppComponent method on
 * every get() and throws NullPointerException on a null result, with no caching. The two inject
 * methods just pass the service to its injector, and backgroundExecutorProvider and
 * apiServiceFactoryProvider are shared by both injectors.
 */
package com.didi.aam.app.di;

import com.didi.aam.common.services.DownloadService;
import com.didi.aam.common.services.DownloadServiceMembersInjector;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;
import com.didi.aam.oil.service.bp.service.BluetoothPrinterService;
import com.didi.aam.oil.service.bp.service.BluetoothPrinterServiceMembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Injects members into DownloadService and BluetoothPrinterService, taking every dependency from
 * the AppComponent held by the Builder.
 */
public final class DaggerServiceComponent implements ServiceInjector {
  private Provider<ApiServiceFactory> apiServiceFactoryProvider;

  private Provider<BackgroundExecutor> backgroundExecutorProvider;

  private Provider<EventBus> eventBusProvider;

  private MembersInjector<DownloadService> downloadServiceMembersInjector;

  private Provider<HistoryBluetoothPrinters> historyPrintersProvider;

  private Provider<DeviceInfo> deviceInfoProvider;

  private MembersInjector<BluetoothPrinterService> bluetoothPrinterServiceMembersInjector;

  /**
   * Private, reached only through Builder.build(), which has already rejected a missing
   * AppComponent; the assert runs only when assertions are enabled.
   */
  private DaggerServiceComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each injector captures provider fields as they are at create(), so apiServiceFactory,
   * backgroundExecutor and eventBus must be set before downloadServiceMembersInjector, and
   * historyPrinters and deviceInfo before bluetoothPrinterServiceMembersInjector.
   */
  private void initialize(final Builder builder) {

    // Reads builder.appComponent inside get(), so this wrapper does not touch the AppComponent
    // until a service is injected.
    this.apiServiceFactoryProvider =
        new Factory<ApiServiceFactory>() {
          @Override
          public ApiServiceFactory get() {
            return getApiServiceFactory();
          }

          public ApiServiceFactory getApiServiceFactory() {
            ApiServiceFactory ret = builder.appComponent.apiServiceFactory();
            // A null result fails here with NullPointerException rather than leaving a service
            // field null.
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    this.backgroundExecutorProvider =
        new Factory<BackgroundExecutor>() {
          @Override
          public BackgroundExecutor get() {
            return getBackgroundExecutor();
          }

          public BackgroundExecutor getBackgroundExecutor() {
            BackgroundExecutor ret = builder.appComponent.backgroundExecutor();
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

    // MembersInjectors.noOp() stands in for IntentService's own members, so nothing is injected at
    // that supertype level before DownloadService's fields.
    this.downloadServiceMembersInjector =
        DownloadServiceMembersInjector.create(
            MembersInjectors.<android.app.IntentService>noOp(),
            apiServiceFactoryProvider,
            backgroundExecutorProvider,
            eventBusProvider);

    // Assigned after downloadServiceMembersInjector, which does not use it; only the printer
    // service needs history and device info.
    this.historyPrintersProvider =
        new Factory<HistoryBluetoothPrinters>() {
          @Override
          public HistoryBluetoothPrinters get() {
            return getHistoryBluetoothPrinters();
          }

          public HistoryBluetoothPrinters getHistoryBluetoothPrinters() {
            HistoryBluetoothPrinters ret = builder.appComponent.historyBluetoothPrinters();
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    this.deviceInfoProvider =
        new Factory<DeviceInfo>() {
          @Override
          public DeviceInfo get() {
            return getDeviceInfo();
          }

          public DeviceInfo getDeviceInfo() {
            DeviceInfo ret = builder.appComponent.deviceInfo();
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    // Reuses the same backgroundExecutor and apiServiceFactory providers as the download service;
    // the Service supertype again gets a no-op injector.
    this.bluetoothPrinterServiceMembersInjector =
        BluetoothPrinterServiceMembersInjector.create(
            MembersInjectors.<android.app.Service>noOp(),
            historyPrintersProvider,
            backgroundExecutorProvider,
            apiServiceFactoryProvider,
            deviceInfoProvider);
  }

  @Override
  public void injectDownloadService(DownloadService downloadService) {
    // Each call re-runs the injector, so every non-cached dependency is fetched again from the
    // AppComponent.
    downloadServiceMembersInjector.injectMembers(downloadService);
  }

  @Override
  public void injectBluetoothPrinterService(BluetoothPrinterService bluetoothPrinterService) {
    bluetoothPrinterServiceMembersInjector.injectMembers(bluetoothPrinterService);
  }

  /**
   * Holds the single required input; the built component's providers keep this Builder and read
   * its appComponent field at get() time.
   */
  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException if setAppComponent was never called; each call yields a new
     * component.
     */
    public ServiceInjector build() {
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerServiceComponent(this);
    }

    /**
     * Null is rejected here with NullPointerException, so build() only ever sees an unset field,
     * never one explicitly set to null.
     */
    public Builder setAppComponent(AppComponent appComponent) {
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }
  }
}
