/*
 * Fills LoginActivity's loginHelper: the BaseActivity injector runs first, then the field is set
 * from its provider, whose get is called anew on each injection.
 */
package com.didi.aam.oil.ui.login;

import com.didi.aam.core.base.view.BaseActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginActivityMembersInjector implements MembersInjector {
  /**
   * Set to true in the static block, so the constructor's null checks never throw and a null
   * provider is stored as given.
   */
  private static final boolean $assertionsOff;
  private final MembersInjector<BaseActivity> baseInjector;

  private final Provider<LoginHelper> loginHelperProvider;

  static {
    $assertionsOff = true;
  }

  /**
   * Takes Object because the class implements the raw MembersInjector; anything other than a
   * LoginActivity fails the cast.
   */
  @Override
  public void injectMembers(Object instance) {
    injectFields((LoginActivity) instance);
  }

  public LoginActivityMembersInjector(
      MembersInjector<BaseActivity> baseInjector, Provider<LoginHelper> loginHelperProvider) {
    if (!$assertionsOff && baseInjector == null) {
      throw new AssertionError();
    }
    this.baseInjector = baseInjector;
    if (!$assertionsOff && loginHelperProvider == null) {
      throw new AssertionError();
    }
    this.loginHelperProvider = loginHelperProvider;
  }

  public void injectFields(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.loginHelper = loginHelperProvider.get();
  }

  public static MembersInjector<LoginActivity> create(
      MembersInjector<BaseActivity> baseInjector, Provider<LoginHelper> loginHelperProvider) {
    return new LoginActivityMembersInjector(baseInjector, loginHelperProvider);
  }
}
