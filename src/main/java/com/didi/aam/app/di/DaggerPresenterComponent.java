/*
 * Wires the four presenter types to their dependencies. Builder collects an ActivityModule and an
 * AppComponent, build() checks both and constructs the component, and initialize() chains
 * providers and MembersInjectors together once. Most providers are thin Factory wrappers that call
 * the matching AppComponent method on every get() and reject a null result; only the Activity
 * provider caches its value. The four inject methods just pass the presenter to the matching
 * injector, each of which is built with the shared basePresenterMembersInjector. The AppComponent
 * wrappers defined here call it only when get() runs, not during build().
 */
package com.didi.aam.app.di;

import android.app.Activity;
import android.content.Context;

import com.didi.aam.app.module.ActivityModule;
import com.didi.aam.app.module.ProvideActivityFactory;
import com.didi.aam.common.ui.indexbundle.IndexBundlePresenter;
import com.didi.aam.common.ui.indexbundle.IndexBundlePresenterFactory;
import com.didi.aam.common.ui.util.JsBridgeApi;
import com.didi.aam.common.ui.util.JsBridgeApi_Factory;
import com.didi.aam.common.ui.webview.WebPageMembersInjector;
import com.didi.aam.common.ui.webview.WebViewPresenter;
import com.didi.aam.core.base.mvp.BaseActivity_MembersInjector;
import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;
import com.didi.aam.oil.service.bp.service.BluetoothService_Factory;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.oil.service.bp.service.PrinterServiceClientFactory;
import com.didi.aam.oil.ui.bp.BluetoothPrintPresenter;
import com.didi.aam.oil.ui.bp.PresenterMembersInjector;
import com.didi.aam.oil.ui.main.AppConfigPresenter;
import com.didi.aam.oil.ui.main.AppConfigPresenterMembersInjector;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * Injects the presenters, drawing shared objects from the AppComponent and the Activity from the
 * ActivityModule.
 */
public final class DaggerPresenterComponent implements PresenterInjector {
  /**
   * Assigned last in initialize() and used only by injectMainActivity.
   */
  private MembersInjector<AppConfigPresenter> appConfigPresenterMembersInjector;

  /**
   * Provider and injector fields are assigned once in initialize() and never reassigned; the
   * wrappers around AppComponent methods hold no value of their own.
   */
  private Provider<BackgroundExecutor> backgroundExecutorProvider;

  private Provider<MainThreadExecutor> mainThreadExecutorProvider;

  private Provider<Context> contextProvider;

  private Provider<ApiServiceFactory> apiServiceFactoryProvider;

  private Provider<EventBus> eventBusProvider;

  private MembersInjector<BasePresenter> basePresenterMembersInjector;

  /**
   * Passed to the JsBridgeApi, WebView and Bluetooth print injectors; the IndexBundle and
   * AppConfig injectors do not receive it.
   */
  private Provider<Activity> activityProvider;

  private Provider<Navigator> navigatorProvider;

  /**
   * Consumed by JsBridgeApi and by the WebView, IndexBundle and AppConfig injectors.
   */
  private Provider<DeviceInfo> deviceInfoProvider;

  private MembersInjector<BluetoothPrintPresenter> bluetoothPrintPresenterMembersInjector;

  private MembersInjector<WebViewPresenter> webViewMembersInjector;

  private MembersInjector<IndexBundlePresenter> indexBundlePresenterMembersInjector;

  /**
   * Built from contextProvider; used only by the Bluetooth print injector.
   */
  private Provider<PrinterServiceClient> printerServiceClientProvider;

  private Provider<HistoryBluetoothPrinters> historyPrintersProvider;

  /**
   * Consumed only by webViewMembersInjector.
   */
  private Provider<JsBridgeApi> jsBridgeApiProvider;

  /**
   * Private, so the only way in is Builder.build(), which has already checked both inputs; the
   * assert runs only when the JVM has assertions enabled.
   */
  private DaggerPresenterComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Starts a fresh Builder; both activityModule(...) and appComponent(...) must be called before
   * build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each create() call below captures a provider field's value at that moment. The five
   * AppComponent providers must come before basePresenterMembersInjector. The navigator, activity,
   * EventBus and DeviceInfo providers must come before jsBridgeApiProvider. All of these must be
   * assigned before the presenter injectors, or those injectors are built with null.
   */
  private void initialize(final Builder builder) {

    // Each wrapper below reads builder.appComponent when get() runs, not now, so the Builder stays
    // reachable from this component and every get() calls the AppComponent method again, with no
    // caching at this layer.
    this.backgroundExecutorProvider =
        new Factory<BackgroundExecutor>() {
          @Override
          public BackgroundExecutor get() {
            return getBackgroundExecutor();
          }

          public BackgroundExecutor getBackgroundExecutor() {
            BackgroundExecutor ret = builder.appComponent.backgroundExecutor();
            // A null from the AppComponent becomes an immediate NullPointerException instead of
            // being injected into a presenter.
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    this.mainThreadExecutorProvider =
        new Factory<MainThreadExecutor>() {
          @Override
          public MainThreadExecutor get() {
            return getMainThreadExecutor();
          }

          public MainThreadExecutor getMainThreadExecutor() {
            MainThreadExecutor ret = builder.appComponent.mainThreadExecutor();
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    // Also feeds printerServiceClientProvider, so it must stay assigned before that provider is
    // created.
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

    this.apiServiceFactoryProvider =
        new Factory<ApiServiceFactory>() {
          @Override
          public ApiServiceFactory get() {
            return getApiServiceFactory();
          }

          public ApiServiceFactory getApiServiceFactory() {
            ApiServiceFactory ret = builder.appComponent.apiServiceFactory();
            if (ret == null) {
              throw new NullPointerException(
                  "Cannot return null from a non-@Nullable component method");
            }
            return ret;
          }
        };

    // Shared by basePresenterMembersInjector and jsBridgeApiProvider.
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

    // Created once and handed to all four presenter injectors below as their first argument, so
    // the BasePresenter-level dependencies of every presenter are decided here.
    this.basePresenterMembersInjector =
        BaseActivity_MembersInjector.create(
            backgroundExecutorProvider, mainThreadExecutorProvider, contextProvider, apiServiceFactoryProvider, eventBusProvider);

    // Scoped so that every injection sees the same activity instance
    this.activityProvider =
        dagger.internal.DoubleCheck.provider(ProvideActivityFactory.create(builder.presenterModule));

    // Must be assigned before jsBridgeApiProvider, webViewMembersInjector and
    // indexBundlePresenterMembersInjector, which all capture this field's current value.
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

    // Must precede jsBridgeApiProvider and the WebView, IndexBundle and AppConfig injectors, all
    // of which capture it.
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

    // Used only by webViewMembersInjector, so it must be assigned before that injector.
    this.jsBridgeApiProvider =
        JsBridgeApi_Factory.create(
            navigatorProvider, activityProvider, eventBusProvider, deviceInfoProvider);

    // The WebView presenter gets the widest set: base members plus activity, navigator, bridge and
    // device info.
    this.webViewMembersInjector =
        WebPageMembersInjector.create(
            basePresenterMembersInjector,
            activityProvider,
            navigatorProvider,
            jsBridgeApiProvider,
            deviceInfoProvider);

    // Takes no activity or event bus directly, only base members, device info and navigator.
    this.indexBundlePresenterMembersInjector =
        IndexBundlePresenterFactory.create(
            basePresenterMembersInjector, deviceInfoProvider, navigatorProvider);

    // Depends only on contextProvider, so it may sit anywhere after that assignment as long as it
    // precedes bluetoothPrintPresenterMembersInjector.
    this.printerServiceClientProvider = PrinterServiceClientFactory.create(contextProvider);

    // Wraps AppComponent.historyBluetoothPrinters() and is consumed only by the Bluetooth print
    // injector.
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

    // BluetoothService_Factory.create() takes no providers, so that dependency draws nothing from
    // the AppComponent or the ActivityModule.
    this.bluetoothPrintPresenterMembersInjector =
        PresenterMembersInjector.create(
            basePresenterMembersInjector,
            activityProvider,
            printerServiceClientProvider,
            BluetoothService_Factory.create(),
            historyPrintersProvider);

    // Assigned last, but it depends only on basePresenterMembersInjector and
    // deviceInfoProvider, which are both already set.
    this.appConfigPresenterMembersInjector =
        AppConfigPresenterMembersInjector.create(basePresenterMembersInjector, deviceInfoProvider);
  }

  /**
   * Fills the AppConfigPresenter's members; each call runs the injector again, so a second call
   * re-resolves every non-cached provider.
   */
  @Override
  public void injectMainActivity(AppConfigPresenter appConfigPresenter) {
    appConfigPresenterMembersInjector.injectMembers(appConfigPresenter);
  }

  @Override
  public void injectPrinterActivity(BluetoothPrintPresenter bluetoothPrintPresenter) {
    bluetoothPrintPresenterMembersInjector.injectMembers(bluetoothPrintPresenter);
  }

  @Override
  public void injectWebView(WebViewPresenter webViewPresenter) {
    // Uses the only injector that receives jsBridgeApiProvider.
    webViewMembersInjector.injectMembers(webViewPresenter);
  }

  @Override
  public void injectIndexBundle(IndexBundlePresenter indexBundlePresenter) {
    indexBundlePresenterMembersInjector.injectMembers(indexBundlePresenter);
  }

  /**
   * Setters reject null immediately and build() rejects any input left unset, so a component
   * cannot be built with only one of its two inputs.
   */
  public static final class Builder {
    private ActivityModule presenterModule;
    private AppComponent appComponent;

    private Builder() {}

    /**
     * Each call builds a separate component, with its own cached Activity provider, from the
     * Builder's current fields.
     */
    public PresenterInjector build() {
      if (presenterModule == null) {
        throw new IllegalStateException("presenterModule must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      return new DaggerPresenterComponent(this);
    }

    /**
     * Named activityModule but stored as presenterModule; the value reaches the component only
     * through ProvideActivityFactory.
     */
    public Builder activityModule(ActivityModule presenterModule) {
      if (presenterModule == null) {
        throw new NullPointerException("presenterModule");
      }
      this.presenterModule = presenterModule;
      return this;
    }

    /**
     * The built component's providers keep this Builder, so calling this again after build()
     * changes which AppComponent those providers consult.
     */
    public Builder appComponent(AppComponent appComponent) {
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }
  }
}
