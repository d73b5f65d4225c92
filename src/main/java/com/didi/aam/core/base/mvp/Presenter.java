/*
 * A presenter is a lifecycle listener that can also attach or detach its typed view.
 */
package com.didi.aam.core.base.mvp;

public interface Presenter<V extends BaseView> extends LifecycleListener {
  void attachView(V view);
  
  void detachView();

  void onNoPresenters();
}
