/*
 * Fills AppConfigPresenter: the BasePresenter injector runs first, then serverTimeStore is set
 * from its provider, which is queried again on every injection.
 */
package com.didi.aam.oil.ui.main;

import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.common.log.DeviceInfo;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AppConfigPresenterMembersInjector implements MembersInjector {
  /**
   * Set to true in the static block, so the constructor's null checks never throw.
   */
  private static final boolean $assertionsOff;
  private final MembersInjector<BasePresenter> baseInjector;

  private final Provider<DeviceInfo> serverTimeStoreProvider;

  static {
    $assertionsOff = true;
  }

  /**
   * Takes Object from the raw MembersInjector it implements; any other type fails the cast to
   * AppConfigPresenter.
   */
  @Override
  public void injectMembers(Object instance) {
    injectFields((AppConfigPresenter) instance);
  }

  public AppConfigPresenterMembersInjector(
      MembersInjector<BasePresenter> baseInjector, Provider<DeviceInfo> serverTimeStoreProvider) {
    if (!$assertionsOff && baseInjector == null) {
      throw new AssertionError();
    }
    this.baseInjector = baseInjector;
    if (!$assertionsOff && serverTimeStoreProvider == null) {
      throw new AssertionError();
    }
    this.serverTimeStoreProvider = serverTimeStoreProvider;
  }

  public void injectFields(AppConfigPresenter instance) {
    // A null instance throws before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.serverTimeStore = serverTimeStoreProvider.get();
  }

  /**
   * Static factory with the same arguments as the constructor, typed for AppConfigPresenter.
   */
  public static MembersInjector<AppConfigPresenter> create(
      MembersInjector<BasePresenter> baseInjector, Provider<DeviceInfo> serverTimeStoreProvider) {
    return new AppConfigPresenterMembersInjector(baseInjector, serverTimeStoreProvider);
  }
}
