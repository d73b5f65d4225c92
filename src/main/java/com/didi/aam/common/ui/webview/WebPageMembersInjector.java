/*
 * Fills the injectable fields of a WebViewPresenter, following the dagger.MembersInjector
 * contract. The five providers are given once, to the constructor or to create, and are kept for
 * the injector's lifetime. Each injectMembers call first hands the instance to the BasePresenter
 * injector so the inherited fields are set. It then calls get on each of its four own providers
 * and assigns the results directly to the presenter's fields.
 */
package com.didi.aam.common.ui.webview;

import android.app.Activity;

import com.didi.aam.common.ui.util.JsBridgeApi;
import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;

public final class WebPageMembersInjector
    implements dagger.MembersInjector<WebViewPresenter> {
  /**
   * Fills the fields WebViewPresenter inherits from BasePresenter; it runs before any field of
   * this class is set.
   */
  private final dagger.MembersInjector<BasePresenter> baseInjector;
  private final javax.inject.Provider<Activity> activityProvider;
  private final javax.inject.Provider<Navigator> navigatorProvider;
  private final javax.inject.Provider<JsBridgeApi> jsBridgeApiProvider;
  private final javax.inject.Provider<DeviceInfo> deviceInfoProvider;
  
  public WebPageMembersInjector(dagger.MembersInjector<BasePresenter> baseInjector, javax.inject.Provider<Activity> activityProvider, javax.inject.Provider<Navigator> navigatorProvider, javax.inject.Provider<JsBridgeApi> jsBridgeApiProvider, javax.inject.Provider<DeviceInfo> deviceInfoProvider)
  {
    // These checks run only when Java assertions are enabled. Without them, a null provider is
    // stored and fails later, with a NullPointerException at its first get inside injectMembers.
    assert (baseInjector != null);
    this.baseInjector = baseInjector;
    assert (activityProvider != null);
    this.activityProvider = activityProvider;
    assert (navigatorProvider != null);
    this.navigatorProvider = navigatorProvider;
    assert (jsBridgeApiProvider != null);
    this.jsBridgeApiProvider = jsBridgeApiProvider;
    assert (deviceInfoProvider != null);
    this.deviceInfoProvider = deviceInfoProvider;
  }
  
  @Override
  public void injectMembers(WebViewPresenter instance)
  {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base fields are filled first, so by the time the WebViewPresenter fields are assigned,
    // the inherited state is already set.
    this.baseInjector.injectMembers(instance);
    instance.activity = this.activityProvider.get();
    instance.navigator = this.navigatorProvider.get();
    instance.jsBridgeApi = this.jsBridgeApiProvider.get();
    // The DeviceInfo from deviceInfoProvider is stored in the field named serverTimeProvider. Each
    // injection calls get once per provider, so whether presenters share one instance depends on
    // the provider.
    instance.serverTimeProvider = this.deviceInfoProvider.get();
  }
  
  /**
   * A static factory that only calls the constructor, so the same non-null expectations apply to
   * all five arguments.
   */
  public static dagger.MembersInjector<WebViewPresenter> create(dagger.MembersInjector<BasePresenter> baseInjector, javax.inject.Provider<Activity> activityProvider, javax.inject.Provider<Navigator> navigatorProvider, javax.inject.Provider<JsBridgeApi> jsBridgeApiProvider, javax.inject.Provider<DeviceInfo> deviceInfoProvider)
  {
    return new WebPageMembersInjector(baseInjector, activityProvider, navigatorProvider, jsBridgeApiProvider, deviceInfoProvider);
  }
}
