package com.didi.aam.common.ui.webview;

import android.app.Activity;

import com.didi.aam.common.ui.util.JsBridgeApi;
import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;

/**
 * Fills a WebViewPresenter's fields. BasePresenter's fields are filled first by baseInjector, then
 * the four fields this class adds.
 */
public final class WebPageMembersInjector
    implements dagger.MembersInjector<WebViewPresenter> {
  private final dagger.MembersInjector<BasePresenter> baseInjector;
  private final javax.inject.Provider<Activity> activityProvider;
  private final javax.inject.Provider<Navigator> configProvider;
  private final javax.inject.Provider<JsBridgeApi> uiUtilsProvider;
  private final javax.inject.Provider<DeviceInfo> helperProvider;
  
  public WebPageMembersInjector(dagger.MembersInjector<BasePresenter> baseInjector, javax.inject.Provider<Activity> activityProvider, javax.inject.Provider<Navigator> configProvider, javax.inject.Provider<JsBridgeApi> uiUtilsProvider, javax.inject.Provider<DeviceInfo> helperProvider)
  {
    // assert only runs when assertions are enabled, so a null provider can otherwise get through
    // and fail later, in injectMembers.
    assert (baseInjector != null);
    this.baseInjector = baseInjector;
    assert (activityProvider != null);
    this.activityProvider = activityProvider;
    assert (configProvider != null);
    this.configProvider = configProvider;
    assert (uiUtilsProvider != null);
    this.uiUtilsProvider = uiUtilsProvider;
    assert (helperProvider != null);
    this.helperProvider = helperProvider;
  }
  
  @Override
  public void injectMembers(WebViewPresenter instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs before the subclass fields so the inherited fields are already set when these are
    // assigned.
    this.baseInjector.injectMembers(instance);
    // Every call asks each provider again, so whether instances are shared depends on how each
    // provider is scoped.
    instance.activity = this.activityProvider.get();
    instance.config = this.configProvider.get();
    instance.dialogHelper = this.uiUtilsProvider.get();
    instance.serverTimeProvider = this.helperProvider.get();
  }
  
  /**
   * Static factory; gives the same result as the constructor.
   */
  public static dagger.MembersInjector<WebViewPresenter> create(dagger.MembersInjector<BasePresenter> baseInjector, javax.inject.Provider<Activity> activityProvider, javax.inject.Provider<Navigator> configProvider, javax.inject.Provider<JsBridgeApi> uiUtilsProvider, javax.inject.Provider<DeviceInfo> helperProvider)
  {
    return new WebPageMembersInjector(baseInjector, activityProvider, configProvider, uiUtilsProvider, helperProvider);
  }
}
