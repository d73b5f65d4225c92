/*
 * Dagger factory that builds a new PrinterServiceClient from the provided Context on each get.
 * create wraps the Context provider, and the assert checks it only when assertions are enabled.
 */
package com.didi.aam.oil.service.bp.service;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PrinterServiceClientFactory implements Factory {
  private final Provider<Context> contextProvider;

  public PrinterServiceClientFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return newInstance();
  }

  public PrinterServiceClient newInstance() {
    return new PrinterServiceClient(contextProvider.get());
  }

  public static Factory<PrinterServiceClient> create(Provider<Context> contextProvider) {
    return new PrinterServiceClientFactory(contextProvider);
  }
}
