/*
 * Dagger members injector for IndexBundlePresenter that first runs the BasePresenter injector,
 * then sets deviceInfo and navigator from their providers. create builds one from the three
 * collaborators, and injectMembers casts its argument before handing it to injectFields.
 */
package com.didi.aam.common.ui.indexbundle;

import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class IndexBundlePresenterFactory implements MembersInjector {
  private final MembersInjector<BasePresenter> membersInjector;
  private final Provider<DeviceInfo> deviceInfoProvider;
  private final Provider<Navigator> navigatorProvider;

  @Override
public void injectMembers(Object instance) {
	// Any argument that is not an IndexBundlePresenter throws ClassCastException here.
	injectFields((IndexBundlePresenter) instance);
}
public IndexBundlePresenterFactory(
      MembersInjector<BasePresenter> membersInjector,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<Navigator> navigatorProvider) {
    // These checks run only when JVM assertions are enabled; otherwise null arguments are stored
    // as given.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
    assert navigatorProvider != null;
    this.navigatorProvider = navigatorProvider;
  }

  /**
   * Base-class fields are injected first, then this class's two fields. Each call asks both
   * providers again, so whether instances are shared depends on the providers' scoping.
   */
  public void injectFields(IndexBundlePresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    membersInjector.injectMembers(instance);
    instance.deviceInfo = deviceInfoProvider.get();
    instance.navigator = navigatorProvider.get();
  }

  public static MembersInjector<IndexBundlePresenter> create(
      MembersInjector<BasePresenter> membersInjector,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<Navigator> navigatorProvider) {
    return new IndexBundlePresenterFactory(membersInjector, deviceInfoProvider, navigatorProvider);
  }
}
