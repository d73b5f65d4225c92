/*
 * Base activity that runs a fixed setup sequence and passes lifecycle events on to the presenters
 * its subclass registers. onCreate registers the activity with the app registry, sets the layout,
 * handles the intent, and calls initViews and initData. dispatchInit then calls onPresentersReady
 * if any presenter was added, or onNoPresenters if none was. Start, resume, pause, stop and
 * destroy are forwarded to each presenter after the framework's super call. It also holds the
 * current permission request: it sends permission and activity results to that request and logs
 * what comes back.
 */
package com.didi.aam.core.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import com.didi.aam.App;
import com.didi.aam.R;
import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.di.AppComponentProvider;
import com.didi.aam.app.module.ActivityWrapper;
import com.didi.aam.common.ui.permission.PermissionRequest;
import com.didi.aam.common.ui.permission.callback.PermissionCallback;
import com.didi.aam.core.base.mvp.BaseView;
import com.didi.aam.core.base.mvp.Presenter;
import com.didi.aam.common.log.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseActivity
    extends AppCompatActivity
    implements PermissionCallback, BaseView {
  /**
   * Stays null until the first non-empty addPresenters call, which is why every dispatch checks
   * for null. As a HashSet, it holds a presenter added twice only once and notifies it in no fixed
   * order.
   */
  private Set<Presenter> presenters;
  /**
   * Replaced on every requestPermission call. Permission and activity results go only to the most
   * recent request.
   */
  protected PermissionRequest permissionHelper;
  protected TextView titleView;
  
  /**
   * 将页面展示的各个局部视图的控制器，加入到P层 方便做生命周期的管理
   */
  protected void addPresenters(@NonNull Presenter... presenters) {
    // A call with no presenters neither creates the set nor changes it, so it leaves dispatchInit
    // free to choose onNoPresenters.
    if ((presenters == null) || (presenters.length == 0)) {
      return;
    }
    if (this.presenters == null) {
      this.presenters = new HashSet(1);
    }
    for (Presenter presenter : presenters) {
      this.presenters.add(presenter);
    }
  }
  
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The activity is registered with the app registry first, before the layout is set or any
    // subclass hook runs.
    App.getInstance().getRegistry().push(this);
    // A layout id of 0 means no content view is set here, and the subclass has to set one itself.
    if (getLayoutId() != 0) {
      setContentView(getLayoutId());
    }
    if (getIntent() != null) {
      handleIntent(getIntent());
    }
    initViews();
    initData();
    // addPresenters has to be called in handleIntent, initViews or initData. This line runs right
    // after them and decides from the set's contents which callback runs. A presenter added later
    // receives lifecycle events but never causes onPresentersReady.
    dispatchInit();
  }
  
  private void dispatchInit() {
    if ((presenters != null) && (presenters.size() > 0)) {
      onPresentersReady();
    } else {
      onNoPresenters();
    }
  }

  public AppComponent getAppComponent() {
    // Casts the Application object, so it throws ClassCastException if the application class does
    // not implement AppComponentProvider.
    return ((AppComponentProvider) getApplication()).getAppComponent();
  }
  
  public ActivityWrapper getActivityModule() {
    // Returns a new ActivityWrapper for this activity on every call, not a cached one.
    return new ActivityWrapper(this);
  }

  /**
   * 将页面的生命周期分发给P层
   */
  @Override
  protected void onResume() {
    // super runs first, so presenters see onResume only after the activity has itself resumed. The
    // same order holds for every other forwarded lifecycle event.
    super.onResume();
    if (presenters != null) {
      for (Presenter presenter : presenters) {
        if (presenter != null) {
          presenter.onResume();
        }
      }
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    if (presenters != null) {
      for (Presenter presenter : presenters) {
        if (presenter != null) {
          presenter.onPause();
        }
      }
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The activity is removed from the registry and its presenters are told of the destroy, but
    // the set itself is kept and not cleared.
    App.getInstance().getRegistry().pop(this);
    if (presenters != null) {
      Iterator<Presenter> iterator = presenters.iterator();
      while (iterator.hasNext()) {
        Presenter presenter = iterator.next();
        if (presenter != null) {
          presenter.onDestroy();
        }
      }
    }
  }

  protected abstract int getLayoutId();
  /**
   * BaseFragment.onAttach calls this with the fragment's getId value when its host is a
   * BaseActivity; by default it does nothing.
   */
  public void onFragmentAttached(int tag) { }

  protected void handleIntent(Intent intent) { }
  protected void initViews() { }
  protected abstract void initData();
  protected abstract void onPresentersReady();

  @Override
  protected void onStop() {
    super.onStop();
    if (presenters != null) {
      for (Presenter presenter : presenters) {
        if (presenter != null) {
          presenter.onStop();
        }
      }
    }
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    if (presenters != null) {
      for (Presenter presenter : presenters) {
        if (presenter != null) {
          presenter.onStart();
        }
      }
    }
  }

  protected void setTitleText(String title) {
    // A null or empty title is ignored, so the text already shown stays.
    if (TextUtils.isEmpty(title)) {
      return;
    }

    if (titleView == null) {
      // Looked up once and cached. A layout without R.id.title shows no title.
      titleView = (TextView) findViewById(R.id.title);
    }

    if (titleView != null) {
      titleView.setText(title);
    }
  }

  @Override
  public void setTitle(int id) {
    // Ids of 0 or below are ignored. A positive id is resolved with getString, which throws
    // Resources.NotFoundException if no such string exists.
    if (id > 0) {
      setTitleText(getResources().getString(id));
    }
  }

  /**
   * 判断是否有授权
   * @param permission 授权信息
   */
  protected boolean hasPermission(@NonNull String permission) {

    // An empty string is rejected as well as null, both with a NullPointerException.
    if (TextUtils.isEmpty(permission)) {
      throw new NullPointerException("permission is null");
    }

    return PermissionRequest.isGranted(this, permission);
  }

  /**
   * 发起授权请求
   * @param permission 授权信息
   * @param force 是否强制申请权限
   */
  protected void requestPermission(@NonNull String permission, boolean force) {
    if (TextUtils.isEmpty(permission)) {
      throw new NullPointerException("permission is null");
    }

    // Each call builds a new request and replaces the earlier one, so results that arrive for the
    // earlier request are handed to this one.
    permissionHelper = PermissionRequest.with(this);
    permissionHelper.setForceRequest(force).permissions(permission);
  }

  protected static boolean containsString(String[] array, @NonNull String str) {
    // Returns false for a null or empty str and for a null or empty array. Otherwise it compares
    // with str.equals, so null elements never match; for example {"a","b"} with "b" gives true.
    if (TextUtils.isEmpty(str)) {
      return false;
    }
    if (array != null && array.length > 0) {
      for (int i = 0; i < array.length; i++) {
        if (str.equals(array[i])) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 将授权结果转交给授权请求
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Results are passed on only after super has run. With no request made yet, they are ignored.
    if (permissionHelper != null) {
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * 一次性授权几个权限回调
   */
  @Override
  public void onPermissionsGranted(@NonNull String[] permissions) {
    // The permission callbacks only write to the "test" log. A subclass that needs to react must
    // override them.
    Logger.log("test", "ac onPermissionGranted  this=" + this);
    if (permissions != null) {
      for (int i = 0; i < permissions.length; i++) {
        Logger.log("test", " granted permission=" + permissions[i]);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (permissionHelper != null) {
      // Only the request code is passed on to the permission request.
      permissionHelper.onActivityResult(requestCode);
    }
  }

  @Override
  public void onPermissionsDenied(@NonNull String[] permissions) {
    Logger.log("test", "ac onPermissionDeclined this=" + this);
    if (permissions != null) {
      for (int i = 0; i < permissions.length; i++) {
        Logger.log("test", " declined permission=" + permissions[i]);
      }
    }
  }

  @Override
  public void onPermissionGranted(@NonNull String permissionName) {
    Logger.log("test", "ac onPermissionPreGranted this=" + this + " permissionName=" + permissionName);
  }

  @Override
  public void onPermissionDeniedPermanently(@NonNull String permissionName) {
    Logger.log("test", "ac onPermissionReallyDeclined this=" + this+" permissionName="+permissionName);
  }


  @Override
  public void onPermissionNotRequired() {
    Logger.log("test", "ac onNoPermissionNeeded this="+this);
  }

  /**
   * Does nothing by default; dispatchInit calls it when onCreate ends with no presenters
   * registered.
   */
  @Override
  public void onNoPresenters() {

  }
}
