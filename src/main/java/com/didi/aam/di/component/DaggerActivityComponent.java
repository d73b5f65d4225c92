/*
 * Wires the screen-level dependency graph. A Builder collects the app component and two modules,
 * build checks that all three are present, and initialize creates providers that read app-wide
 * objects from the app component and presenters from the presenter module. Per-screen
 * MembersInjectors capture those providers, and each inject method hands its screen to the
 * matching injector to fill its injected fields. Presenter providers cache their first instance;
 * the app-component providers ask the app component on every call.
 */
package com.didi.aam.di.component;

import android.content.Context;

import com.didi.aam.app.di.ActivityComponent;
import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.module.ActivityModule;
import com.didi.aam.app.module.ActivityPresenterModule;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.ui.main.MainActivity;
import com.didi.aam.common.ui.main.MainActivity_MembersInjector;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.common.ui.webview.WebViewActivity;
import com.didi.aam.common.ui.webview.WebViewActivity_MembersInjector;
import com.didi.aam.common.ui.webview.WebViewContract;
import com.didi.aam.common.ui.webview.WebViewFragment;
import com.didi.aam.common.ui.webview.WebViewFragmentInjectorFactory;
import com.didi.aam.core.base.view.BaseActivity;
import com.didi.aam.core.base.view.BaseFragment;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.oil.model.manager.AppBusinessesManager;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.oil.service.bp.service.PrinterServiceClientFactory;
import com.didi.aam.oil.ui.bp.ActivityMembersInjector;
import com.didi.aam.oil.ui.bp.PrinterContract;
import com.didi.aam.oil.ui.bp.SmallTicketSettingActivity;
import com.didi.aam.oil.ui.login.LoginActivity;
import com.didi.aam.oil.ui.login.LoginActivityMembersInjector;
import com.didi.aam.oil.ui.login.LoginHelper;
import com.didi.aam.oil.ui.main.OilMainActivity;
import com.didi.aam.oil.ui.main.OilMainActivityMembersInjector;
import com.didi.aam.oil.ui.main.OilMainContract;
import com.didi.aam.rncore.BundleManager;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Injects the screens of the app. Presenters are scoped to the component, so a screen and the
 * fragment it hosts share one printer presenter when they are injected by the same component.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Used only to build printerServiceClientProvider.
   */
  private Provider<Context> contextProvider;

  private Provider<Navigator> navigatorProvider;

  private Provider<ToastHelper> toastHelperProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<BackgroundExecutor> backgroundExecutorProvider;

  private Provider<MainThreadExecutor> mainThreadExecutorProvider;

  private Provider<LoginHelper> loginHelperProvider;

  private Provider<BundleManager> bundleManagerProvider;

  private Provider<AppBusinessesManager> businessesManagerProvider;

  private Provider<PrinterServiceClient> printerServiceClientProvider;

  /**
   * These three presenter providers are wrapped in DoubleCheck, so each yields one instance for
   * the life of this component.
   */
  private Provider<OilMainContract.OilMainPresenter> oilMainPresenterProvider;

  private Provider<PrinterContract.Presenter> printerPresenterProvider;

  private Provider<WebViewContract.Presenter> webViewPresenterProvider;

  /**
   * Each injector below is created in initialize and used by exactly one inject method, except
   * mainActivityMembersInjector, which no inject method uses directly.
   */
  private MembersInjector<SmallTicketSettingActivity> smallTicketSettingMembersInjector;

  private MembersInjector<WebViewActivity> webViewActivityMembersInjector;

  private MembersInjector<WebViewFragment> webViewFragmentMembersInjector;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<OilMainActivity> oilMainActivityMembersInjector;

  /**
   * Reached only through Builder.build, which has already checked that every input is set; the
   * assert runs only when assertions are enabled.
   */
  private DaggerActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Providers first, then the injectors that capture them.
   */
  private void initialize(final Builder builder) {
    // Captured by the anonymous factories below, so each get() calls the app component again;
    // whatever scoping the app component has is the only caching these objects get.
    final AppComponent appComponent = builder.appComponent;
    final ActivityPresenterModule presenterModule = builder.activityPresenterModule;

    this.contextProvider =
        new Factory<Context>() {
          @Override
          public Context get() {
            // Null checks happen lazily: a null from the app component surfaces as an exception
            // when a screen is injected, not when the component is built.
            return checked(appComponent.context());
          }
        };

    this.navigatorProvider =
        new Factory<Navigator>() {
          @Override
          public Navigator get() {
            return checked(appComponent.navigator());
          }
        };

    this.toastHelperProvider =
        new Factory<ToastHelper>() {
          @Override
          public ToastHelper get() {
            return checked(appComponent.toastHelper());
          }
        };

    this.eventBusProvider =
        new Factory<EventBus>() {
          @Override
          public EventBus get() {
            return checked(appComponent.eventBus());
          }
        };

    this.backgroundExecutorProvider =
        new Factory<BackgroundExecutor>() {
          @Override
          public BackgroundExecutor get() {
            return checked(appComponent.backgroundExecutor());
          }
        };

    this.mainThreadExecutorProvider =
        new Factory<MainThreadExecutor>() {
          @Override
          public MainThreadExecutor get() {
            return checked(appComponent.mainThreadExecutor());
          }
        };

    this.loginHelperProvider =
        new Factory<LoginHelper>() {
          @Override
          public LoginHelper get() {
            return checked(appComponent.loginHelper());
          }
        };

    this.bundleManagerProvider =
        new Factory<BundleManager>() {
          @Override
          public BundleManager get() {
            return checked(appComponent.bundleManager());
          }
        };

    this.businessesManagerProvider =
        new Factory<AppBusinessesManager>() {
          @Override
          public AppBusinessesManager get() {
            return checked(appComponent.appBusinessesManager());
          }
        };

    // Must follow the contextProvider assignment, since the provider is passed by reference now;
    // if the order were swapped, the factory would receive null.
    this.printerServiceClientProvider = PrinterServiceClientFactory.create(contextProvider);

    // DoubleCheck calls provideOilMainPresenter on the first get(), under a lock, and returns that
    // same object on every later get() from this component.
    this.oilMainPresenterProvider =
        DoubleCheck.provider(
            new Factory<OilMainContract.OilMainPresenter>() {
              @Override
              public OilMainContract.OilMainPresenter get() {
                return checked(presenterModule.provideOilMainPresenter());
              }
            });

    // Shared by the small-ticket setting and web view fragment injectors, so both receive the same
    // instance within one component.
    this.printerPresenterProvider =
        DoubleCheck.provider(
            new Factory<PrinterContract.Presenter>() {
              @Override
              public PrinterContract.Presenter get() {
                return checked(presenterModule.providePrinterPresenter());
              }
            });

    this.webViewPresenterProvider =
        DoubleCheck.provider(
            new Factory<WebViewContract.Presenter>() {
              @Override
              public WebViewContract.Presenter get() {
                return checked(presenterModule.provideWebViewPresenter());
              }
            });

    // The no-op supertype injector means this component fills nothing declared in BaseActivity
    // itself.
    this.smallTicketSettingMembersInjector =
        ActivityMembersInjector.create(
            MembersInjectors.<BaseActivity>noOp(),
            toastHelperProvider,
            printerPresenterProvider,
            navigatorProvider,
            eventBusProvider);

    // The web view activity receives only the toast helper; its presenter is injected into
    // WebViewFragment instead.
    this.webViewActivityMembersInjector =
        WebViewActivity_MembersInjector.create(MembersInjectors.<BaseActivity>noOp(), toastHelperProvider);

    // The fragment gets both the web view presenter and the shared printer presenter, plus the
    // background executor for off-main-thread work.
    this.webViewFragmentMembersInjector =
        WebViewFragmentInjectorFactory.create(
            MembersInjectors.<BaseFragment>noOp(),
            navigatorProvider,
            webViewPresenterProvider,
            toastHelperProvider,
            printerPresenterProvider,
            eventBusProvider,
            backgroundExecutorProvider);

    this.loginActivityMembersInjector =
        LoginActivityMembersInjector.create(MembersInjectors.<BaseActivity>noOp(), loginHelperProvider);

    // Must be assigned before oilMainActivityMembersInjector, which receives it as its first
    // argument; if assigned later, it would be handed null.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            MembersInjectors.<BaseActivity>noOp(),
            navigatorProvider,
            toastHelperProvider,
            eventBusProvider,
            mainThreadExecutorProvider);

    this.oilMainActivityMembersInjector =
        OilMainActivityMembersInjector.create(
            mainActivityMembersInjector,
            printerServiceClientProvider,
            oilMainPresenterProvider,
            loginHelperProvider,
            navigatorProvider,
            bundleManagerProvider,
            businessesManagerProvider);
  }

  /**
   * Guards values coming from the app component and presenter module. For example, if
   * appComponent.toastHelper() returned null, inject(WebViewActivity) would throw here.
   */
  private static <T> T checked(T value) {
    if (value == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable component method");
    }
    return value;
  }

  @Override
  public void inject(SmallTicketSettingActivity activity) {
    smallTicketSettingMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(WebViewActivity activity) {
    webViewActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(LoginActivity activity) {
    loginActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(OilMainActivity activity) {
    oilMainActivityMembersInjector.injectMembers(activity);
  }

  /**
   * The only injection entry point for a fragment; the others take activities.
   */
  @Override
  public void injectWebView(WebViewFragment webViewFragment) {
    webViewFragmentMembersInjector.injectMembers(webViewFragment);
  }

  public static final class Builder {
    private AppComponent appComponent;
    private ActivityModule activityModule;
    private ActivityPresenterModule activityPresenterModule;

    /**
     * Private so the only way in is the static builder() method.
     */
    private Builder() {}

    /**
     * All three inputs are required.
     */
    public ActivityComponent build() {
      // Checked in a fixed order, so when several inputs are missing, the message names only the
      // first: appComponent, then activityModule, then activityPresenterModule.
      if (appComponent == null) {
        throw new IllegalStateException("appComponent must be set");
      }
      if (activityModule == null) {
        throw new IllegalStateException("activityModule must be set");
      }
      if (activityPresenterModule == null) {
        throw new IllegalStateException("activityPresenterModule must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * Rejects null at the call rather than leaving it for build; returns this so the setters can
     * be chained.
     */
    public Builder appComponent(AppComponent appComponent) {
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }

    /**
     * Same null rule as appComponent.
     */
    public Builder activityModule(ActivityModule activityModule) {
      if (activityModule == null) {
        throw new NullPointerException("activityModule");
      }
      this.activityModule = activityModule;
      return this;
    }

    /**
     * Same null rule as appComponent; this module supplies all three presenters.
     */
    public Builder activityPresenterModule(ActivityPresenterModule activityPresenterModule) {
      if (activityPresenterModule == null) {
        throw new NullPointerException("activityPresenterModule");
      }
      this.activityPresenterModule = activityPresenterModule;
      return this;
    }
  }
}
