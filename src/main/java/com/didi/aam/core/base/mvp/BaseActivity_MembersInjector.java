/*
 * Sets the five dependency fields of a BasePresenter instance, one from each provider passed at
 * construction. The WebViewPresenter injector calls it before setting its own fields, so all of
 * these fields are filled before subclass injection continues. Each call to injectMembers pulls a
 * fresh value from every provider and writes it straight into the presenter's field. It returns
 * nothing and keeps no record of which instances it has injected.
 */
package com.didi.aam.core.base.mvp;

import android.content.Context;

import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;

public final class BaseActivity_MembersInjector
    implements dagger.MembersInjector<BasePresenter> {
  private final javax.inject.Provider<BackgroundExecutor> executorProvider;
  private final javax.inject.Provider<MainThreadExecutor> mainExecutorProvider;
  private final javax.inject.Provider<Context> contextProvider;
  private final javax.inject.Provider<ApiServiceFactory> apiFactoryProvider;
  private final javax.inject.Provider<EventBus> eventBusProvider;
  
  public BaseActivity_MembersInjector(javax.inject.Provider<BackgroundExecutor> executorProvider, javax.inject.Provider<MainThreadExecutor> mainExecutorProvider, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ApiServiceFactory> apiFactoryProvider, javax.inject.Provider<EventBus> eventBusProvider)
  {
    // These null checks take effect only with Java assertions enabled. Otherwise a null provider
    // is stored, and the first injectMembers call fails when it calls get on it.
    assert (executorProvider != null);
    this.executorProvider = executorProvider;
    assert (mainExecutorProvider != null);
    this.mainExecutorProvider = mainExecutorProvider;
    assert (contextProvider != null);
    this.contextProvider = contextProvider;
    assert (apiFactoryProvider != null);
    this.apiFactoryProvider = apiFactoryProvider;
    assert (eventBusProvider != null);
    this.eventBusProvider = eventBusProvider;
  }
  
  @Override
  public void injectMembers(BasePresenter instance)
  {
    // A null instance is rejected at once, before any provider is asked for a value, so no
    // provider is touched for a failed call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The providers are read in a fixed order: background executor, main-thread executor, context,
    // API factory, event bus. Injecting the same presenter again overwrites all five fields with
    // newly provided values.
    instance.executor = this.executorProvider.get();
    instance.mainExecutor = this.mainExecutorProvider.get();
    instance.context = this.contextProvider.get();
    instance.apiFactory = this.apiFactoryProvider.get();
    instance.eventBus = this.eventBusProvider.get();
  }
  
  /**
   * A static factory that only wraps the constructor. It is the way callers obtain this injector
   * as the BasePresenter injector passed to WebPageMembersInjector.
   */
  public static dagger.MembersInjector<BasePresenter> create(javax.inject.Provider<BackgroundExecutor> executorProvider, javax.inject.Provider<MainThreadExecutor> mainExecutorProvider, javax.inject.Provider<Context> contextProvider, javax.inject.Provider<ApiServiceFactory> apiFactoryProvider, javax.inject.Provider<EventBus> eventBusProvider)
  {
    return new BaseActivity_MembersInjector(executorProvider, mainExecutorProvider, contextProvider, apiFactoryProvider, eventBusProvider);
  }
}
