package com.didi.aam.di.component;

import com.didi.aam.app.di.ActivityComponent;
import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.module.ActivityModule;
import com.didi.aam.app.module.ActivityPresenterModule;
import com.didi.aam.common.log.Navigator;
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
import com.didi.aam.oil.ui.bp.ActivityMembersInjector;
import com.didi.aam.oil.ui.bp.PrinterContract;
import com.didi.aam.oil.ui.bp.SmallTicketSettingActivity;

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
  private Provider<Navigator> navigatorProvider;

  private Provider<ToastHelper> toastHelperProvider;

  private Provider<EventBus> eventBusProvider;

  private Provider<BackgroundExecutor> backgroundExecutorProvider;

  private Provider<PrinterContract.Presenter> printerPresenterProvider;

  private Provider<WebViewContract.Presenter> webViewPresenterProvider;

  private MembersInjector<SmallTicketSettingActivity> smallTicketSettingMembersInjector;

  private MembersInjector<WebViewActivity> webViewActivityMembersInjector;

  private MembersInjector<WebViewFragment> webViewFragmentMembersInjector;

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
    final AppComponent appComponent = builder.appComponent;
    final ActivityPresenterModule presenterModule = builder.activityPresenterModule;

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

    this.smallTicketSettingMembersInjector =
        ActivityMembersInjector.create(
            MembersInjectors.<BaseActivity>noOp(),
            toastHelperProvider,
            printerPresenterProvider,
            navigatorProvider,
            eventBusProvider);

    this.webViewActivityMembersInjector =
        WebViewActivity_MembersInjector.create(MembersInjectors.<BaseActivity>noOp(), toastHelperProvider);

    this.webViewFragmentMembersInjector =
        WebViewFragmentInjectorFactory.create(
            MembersInjectors.<BaseFragment>noOp(),
            navigatorProvider,
            webViewPresenterProvider,
            toastHelperProvider,
            printerPresenterProvider,
            eventBusProvider,
            backgroundExecutorProvider);
  }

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
  public void injectWebView(WebViewFragment webViewFragment) {
    webViewFragmentMembersInjector.injectMembers(webViewFragment);
  }

  public static final class Builder {
    private AppComponent appComponent;
    private ActivityModule activityModule;
    private ActivityPresenterModule activityPresenterModule;

    private Builder() {}

    /**
     * All three inputs are required.
     */
    public ActivityComponent build() {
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

    public Builder appComponent(AppComponent appComponent) {
      if (appComponent == null) {
        throw new NullPointerException("appComponent");
      }
      this.appComponent = appComponent;
      return this;
    }

    public Builder activityModule(ActivityModule activityModule) {
      if (activityModule == null) {
        throw new NullPointerException("activityModule");
      }
      this.activityModule = activityModule;
      return this;
    }

    public Builder activityPresenterModule(ActivityPresenterModule activityPresenterModule) {
      if (activityPresenterModule == null) {
        throw new NullPointerException("activityPresenterModule");
      }
      this.activityPresenterModule = activityPresenterModule;
      return this;
    }
  }
}
