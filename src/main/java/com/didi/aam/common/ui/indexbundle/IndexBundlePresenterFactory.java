package com.didi.aam.common.ui.indexbundle;

import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class IndexBundlePresenterFactory implements MembersInjector {
  private final MembersInjector<BasePresenter> membersInjector;
  private final Provider<DeviceInfo> dataRepositoryProvider;
  private final Provider<Navigator> rxBusProvider;

  @Override
public void injectMembers(Object instance) {
	injectFields((IndexBundlePresenter) instance);
}
public IndexBundlePresenterFactory(
      MembersInjector<BasePresenter> membersInjector,
      Provider<DeviceInfo> dataRepositoryProvider,
      Provider<Navigator> rxBusProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert dataRepositoryProvider != null;
    this.dataRepositoryProvider = dataRepositoryProvider;
    assert rxBusProvider != null;
    this.rxBusProvider = rxBusProvider;
  }

  public void injectFields(IndexBundlePresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    membersInjector.injectMembers(instance);
    instance.repository = dataRepositoryProvider.get();
    instance.bus = rxBusProvider.get();
  }

  public static MembersInjector<IndexBundlePresenter> create(
      MembersInjector<BasePresenter> membersInjector,
      Provider<DeviceInfo> dataRepositoryProvider,
      Provider<Navigator> rxBusProvider) {
    return new IndexBundlePresenterFactory(membersInjector, dataRepositoryProvider, rxBusProvider);
  }
}
