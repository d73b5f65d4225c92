/*
 * Declares the callback that BaseActivity and BaseFragment make when no presenter has been added.
 */
package com.didi.aam.core.base.mvp;

public abstract interface BaseView
{
  public abstract void onNoPresenters();
}
