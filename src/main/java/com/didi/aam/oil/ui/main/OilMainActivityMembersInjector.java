/*
 * Fills OilMainActivity's six injected fields: MainActivity's injector runs first, then bpService,
 * mainPresenter, loginHelper, loginNavigator, rnBundleLoader and businessesManager are set in that
 * order, each from its own provider. The providers are queried on every injectFields call, so
 * whether a second injection hands out new objects depends on each provider's scope.
 */
package com.didi.aam.oil.ui.main;

import com.didi.aam.common.ui.main.MainActivity;
import com.didi.aam.oil.model.manager.AppBusinessesManager;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.oil.ui.login.LoginHelper;
import com.didi.aam.rncore.BundleManager;
import com.didi.aam.common.log.Navigator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OilMainActivityMembersInjector implements MembersInjector {
  /**
   * Set to true in the static block, so none of the seven null checks in the constructor ever
   * throws.
   */
  private static final boolean $assertionsOff;
  private final MembersInjector<MainActivity> baseInjector;

  private final Provider<PrinterServiceClient> bpServiceProvider;

  /**
   * Feeds the activity's mainPresenter field despite its different name.
   */
  private final Provider<OilMainContract.OilMainPresenter> presenterProvider;

  private final Provider<LoginHelper> loginHelperProvider;

  /**
   * Its Navigator goes to loginNavigator, which the activity uses to open the login screen.
   */
  private final Provider<Navigator> loginNavigatorProvider;

  private final Provider<BundleManager> rnBundleLoaderProvider;

  private final Provider<AppBusinessesManager> businessesManagerProvider;

  static {
    $assertionsOff = true;
  }

  /**
   * Receives Object from the raw MembersInjector this class implements; any type other than
   * OilMainActivity fails the cast.
   */
  @Override
  public void injectMembers(Object instance) {
    injectFields((OilMainActivity) instance);
  }

  /**
   * Arguments come in the same order as the fields they fill, matching create.
   */
  public OilMainActivityMembersInjector(
      MembersInjector<MainActivity> baseInjector,
      Provider<PrinterServiceClient> bpServiceProvider,
      Provider<OilMainContract.OilMainPresenter> presenterProvider,
      Provider<LoginHelper> loginHelperProvider,
      Provider<Navigator> loginNavigatorProvider,
      Provider<BundleManager> rnBundleLoaderProvider,
      Provider<AppBusinessesManager> businessesManagerProvider) {
    if (!$assertionsOff && baseInjector == null) {
      throw new AssertionError();
    }
    this.baseInjector = baseInjector;
    if (!$assertionsOff && bpServiceProvider == null) {
      throw new AssertionError();
    }
    this.bpServiceProvider = bpServiceProvider;
    if (!$assertionsOff && presenterProvider == null) {
      throw new AssertionError();
    }
    this.presenterProvider = presenterProvider;
    if (!$assertionsOff && loginHelperProvider == null) {
      throw new AssertionError();
    }
    this.loginHelperProvider = loginHelperProvider;
    if (!$assertionsOff && loginNavigatorProvider == null) {
      throw new AssertionError();
    }
    this.loginNavigatorProvider = loginNavigatorProvider;
    if (!$assertionsOff && rnBundleLoaderProvider == null) {
      throw new AssertionError();
    }
    this.rnBundleLoaderProvider = rnBundleLoaderProvider;
    if (!$assertionsOff && businessesManagerProvider == null) {
      throw new AssertionError();
    }
    this.businessesManagerProvider = businessesManagerProvider;
  }

  public void injectFields(OilMainActivity instance) {
    if (instance == null) {
      // A null instance throws before any provider is queried.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are set first, so they are already in place when the six assignments below
    // run.
    baseInjector.injectMembers(instance);
    instance.bpService = bpServiceProvider.get();
    // initDataWithStorage and dispatchInit skip the presenter when this yields null.
    instance.mainPresenter = presenterProvider.get();
    instance.loginHelper = loginHelperProvider.get();
    instance.loginNavigator = loginNavigatorProvider.get();
    instance.rnBundleLoader = rnBundleLoaderProvider.get();
    instance.businessesManager = businessesManagerProvider.get();
  }

  /**
   * Static factory typed as MembersInjector<OilMainActivity> that passes its arguments to the
   * constructor unchanged.
   */
  public static MembersInjector<OilMainActivity> create(
      MembersInjector<MainActivity> baseInjector,
      Provider<PrinterServiceClient> bpServiceProvider,
      Provider<OilMainContract.OilMainPresenter> presenterProvider,
      Provider<LoginHelper> loginHelperProvider,
      Provider<Navigator> loginNavigatorProvider,
      Provider<BundleManager> rnBundleLoaderProvider,
      Provider<AppBusinessesManager> businessesManagerProvider) {
    return new OilMainActivityMembersInjector(
        baseInjector,
        bpServiceProvider,
        presenterProvider,
        loginHelperProvider,
        loginNavigatorProvider,
        rnBundleLoaderProvider,
        businessesManagerProvider);
  }
}
