/*
 * Declares member injection for SmallTicketModule, implemented by DaggerSmallTicketComponent.
 */
package com.didi.aam.app.di;

import com.didi.aam.oil.ui.reactnative.module.SmallTicketModule;

public interface SmallTicketInjector {
  void injectSmallTicketModule(SmallTicketModule smallTicketModule);
}
