/*
 * Declares the lifecycle callbacks that BaseActivity and BaseFragment pass on to each registered
 * presenter.
 */
package com.didi.aam.core.base.mvp;

public interface LifecycleListener {
  void onResume();
  
  void onPause();
  
  void onDestroy();
  
  void onStop();
  
  void onStart();
}
