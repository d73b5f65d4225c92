/*
 * Implements AppComponent on top of an AppModule: builder().appModule(...).build() stores the
 * module, and initialize wraps each provide method in a DoubleCheck provider that calls the module
 * on the first get() and hands out that result afterwards. Nothing is created at build time; each
 * object comes into being on the first accessor call, or when another object's provider first
 * needs it. The public accessors and inject only read these providers.
 */
package com.didi.aam.app.di;

import android.app.Application;
import android.content.Context;

import com.didi.aam.DIDIApplication;
import com.didi.aam.DIDIApplication_MembersInjector;
import com.didi.aam.app.module.AppModule;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.core.model.net.ApiServiceFactory_Factory;
import com.didi.aam.oil.model.manager.AppBusinessesManager;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;
import com.didi.aam.oil.service.speech.SpeechPlayer;
import com.didi.aam.oil.ui.login.LoginHelper;
import com.didi.aam.rncore.BundleManager;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Builds the AppComponent from an AppModule. Every provider is scoped, so the whole process
 * shares one ApiServiceFactory, one EventBus and one of each other object.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each provider field is assigned once in initialize and not changed afterwards; the accessors
   * below call get() on them.
   */
  private Provider<Context> contextProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<Navigator> navigatorProvider;

  private Provider<DeviceInfo> deviceInfoProvider;

  private Provider<ApiServiceFactory> apiServiceFactoryProvider;

  private Provider<BackgroundExecutor> backgroundExecutorProvider;

  private Provider<MainThreadExecutor> mainThreadExecutorProvider;

  private Provider<HistoryBluetoothPrinters> historyPrintersProvider;

  private Provider<ToastHelper> toastHelperProvider;

  private Provider<AppBusinessesManager> businessesManagerProvider;

  private Provider<LoginHelper> loginHelperProvider;

  private Provider<BundleManager> bundleManagerProvider;

  private Provider<SpeechPlayer> speechPlayerProvider;

  /**
   * Sets DIDIApplication's injected fields; built last in initialize from four of the providers.
   */
  private MembersInjector<DIDIApplication> applicationMembersInjector;

  private DaggerAppComponent(Builder builder) {
    // The constructor is private and only Builder.build() calls it, passing itself, so builder is
    // not null here.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The context and executor providers come first: the ones below take them.
   */
  private void initialize(final Builder builder) {
    // Held in a final local so the anonymous factories below can reach the module when their get()
    // first runs.
    final AppModule module = builder.appModule;

    // DoubleCheck caches the first result: provideContext runs at most once, and each later get()
    // returns that same Context.
    this.contextProvider =
        DoubleCheck.provider(
            new Factory<Context>() {
              @Override
              public Context get() {
                return module.provideContext();
              }
            });

    this.eventBusProvider =
        DoubleCheck.provider(
            new Factory<EventBus>() {
              @Override
              public EventBus get() {
                return module.provideEventBus();
              }
            });

    this.navigatorProvider =
        DoubleCheck.provider(
            new Factory<Navigator>() {
              @Override
              public Navigator get() {
                return module.provideNavigator();
              }
            });

    this.deviceInfoProvider =
        DoubleCheck.provider(
            new Factory<DeviceInfo>() {
              @Override
              public DeviceInfo get() {
                // contextProvider is asked only when the DeviceInfo is first built, so the Context
                // is created first if no one has asked for it yet.
                return module.provideDeviceInfo(contextProvider.get());
              }
            });

    // Unlike the anonymous factories, ApiServiceFactory_Factory receives the contextProvider
    // object itself at this moment, so it takes whatever the field holds now, which is why that
    // field is assigned above it.
    this.apiServiceFactoryProvider =
        DoubleCheck.provider(ApiServiceFactory_Factory.create(contextProvider));

    this.backgroundExecutorProvider =
        DoubleCheck.provider(
            new Factory<BackgroundExecutor>() {
              @Override
              public BackgroundExecutor get() {
                return module.provideBackgroundExecutor();
              }
            });

    this.mainThreadExecutorProvider =
        DoubleCheck.provider(
            new Factory<MainThreadExecutor>() {
              @Override
              public MainThreadExecutor get() {
                return module.provideMainThreadExecutor();
              }
            });

    this.historyPrintersProvider =
        DoubleCheck.provider(
            new Factory<HistoryBluetoothPrinters>() {
              @Override
              public HistoryBluetoothPrinters get() {
                // Both dependencies come from their scoped providers, so the printer history
                // shares the one BackgroundExecutor and Context with the rest of the component.
                return module.provideHistoryBluetoothPrinters(
                    backgroundExecutorProvider.get(), contextProvider.get());
              }
            });

    this.toastHelperProvider =
        DoubleCheck.provider(
            new Factory<ToastHelper>() {
              @Override
              public ToastHelper get() {
                return module.provideToastHelper(contextProvider.get());
              }
            });

    this.businessesManagerProvider =
        DoubleCheck.provider(
            new Factory<AppBusinessesManager>() {
              @Override
              public AppBusinessesManager get() {
                return module.provideAppBusinessesManager(contextProvider.get());
              }
            });

    this.loginHelperProvider =
        DoubleCheck.provider(
            new Factory<LoginHelper>() {
              @Override
              public LoginHelper get() {
                // Building the LoginHelper pulls in five other objects and creates any not yet
                // made; the first loginHelper() call can thus also create the Navigator,
                // ApiServiceFactory and AppBusinessesManager.
                return module.provideLoginHelper(
                    contextProvider.get(),
                    navigatorProvider.get(),
                    apiServiceFactoryProvider.get(),
                    businessesManagerProvider.get(),
                    backgroundExecutorProvider.get());
              }
            });

    this.bundleManagerProvider =
        DoubleCheck.provider(
            new Factory<BundleManager>() {
              @Override
              public BundleManager get() {
                return module.provideBundleManager();
              }
            });

    this.speechPlayerProvider =
        DoubleCheck.provider(
            new Factory<SpeechPlayer>() {
              @Override
              public SpeechPlayer get() {
                return module.provideSpeechPlayer(contextProvider.get());
              }
            });

    // Takes the provider objects rather than their values, so it must come after all four are
    // assigned; MembersInjectors.noOp() means nothing is injected for the Application superclass.
    this.applicationMembersInjector =
        DIDIApplication_MembersInjector.create(
            MembersInjectors.<Application>noOp(),
            deviceInfoProvider,
            apiServiceFactoryProvider,
            eventBusProvider,
            loginHelperProvider);
  }

  @Override
  public Context context() {
    return contextProvider.get();
  }

  @Override
  public EventBus eventBus() {
    return eventBusProvider.get();
  }

  @Override
  public Navigator navigator() {
    return navigatorProvider.get();
  }

  @Override
  public DeviceInfo deviceInfo() {
    return deviceInfoProvider.get();
  }

  @Override
  public ApiServiceFactory apiServiceFactory() {
    return apiServiceFactoryProvider.get();
  }

  @Override
  public BackgroundExecutor backgroundExecutor() {
    return backgroundExecutorProvider.get();
  }

  @Override
  public MainThreadExecutor mainThreadExecutor() {
    return mainThreadExecutorProvider.get();
  }

  @Override
  public HistoryBluetoothPrinters historyBluetoothPrinters() {
    return historyPrintersProvider.get();
  }

  @Override
  public ToastHelper toastHelper() {
    return toastHelperProvider.get();
  }

  @Override
  public AppBusinessesManager appBusinessesManager() {
    return businessesManagerProvider.get();
  }

  @Override
  public LoginHelper loginHelper() {
    return loginHelperProvider.get();
  }

  @Override
  public BundleManager bundleManager() {
    return bundleManagerProvider.get();
  }

  @Override
  public SpeechPlayer speechPlayer() {
    return speechPlayerProvider.get();
  }

  @Override
  public void inject(DIDIApplication application) {
    // The values come from the scoped providers, so the application gets the same instances that
    // the accessors return.
    applicationMembersInjector.injectMembers(application);
  }

  /**
   * Obtained through DaggerAppComponent.builder(); it is the only way to construct the component.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Fails fast with IllegalStateException when appModule(...) was never called, since every
     * provider needs the module.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException("appModule must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected at once with NullPointerException rather than later at build().
      if (appModule == null) {
        throw new NullPointerException("appModule");
      }
      this.appModule = appModule;
      return this;
    }
  }
}
