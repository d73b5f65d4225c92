/*
 * Base fragment that sets up its view in a fixed order and passes lifecycle events on to the
 * presenters its subclass registers. onAttach keeps the host when it is a BaseActivity and tells
 * the host the fragment's id. onCreateView delivers the arguments, then inflates the layout.
 * onViewCreated runs initViews, then dispatchInit, which calls onPresentersReady or onNoPresenters
 * depending on whether any presenter was added. Start, resume, pause, stop and destroy reach each
 * presenter after the super call. App component, activity wrapper and title lookups go through the
 * host and the fragment's view.
 */
package com.didi.aam.core.base.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.aam.R;
import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.module.ActivityWrapper;
import com.didi.aam.core.base.mvp.BaseView;
import com.didi.aam.core.base.mvp.Presenter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 基类Fragment
 */
public abstract class BaseFragment 
    extends Fragment
    implements BaseView {
  /**
   * Set only when the attached context is a BaseActivity. Otherwise it stays null, and
   * getAppComponent and getActivityModule return null.
   */
  protected BaseActivity activity;
  protected TextView titleView;
  /**
   * As in BaseActivity, this stays null until a non-empty addPresenters call, and as a HashSet it
   * holds duplicates once.
   */
  private Set<Presenter> presenters;
  
  protected void addPresenters(@NonNull Presenter... presenters) {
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
  public void onAttach(Context context) {
    super.onAttach(context);
    // Other hosts are accepted but get no onFragmentAttached call; onAttached still runs for them.
    if ((context instanceof BaseActivity)) {
      this.activity = ((BaseActivity) context);
      ((BaseActivity) context).onFragmentAttached(this.getId());
    }
    onAttached();
  }
  
  protected void onAttached() { }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Arguments are handed over before inflation, each time the view is created.
    if (getArguments() != null) {
      onArgumentsReady(getArguments());
    }
    // Inflates without attaching to the container. With layout id 0 it falls back to super, which
    // by default returns null; onViewCreated is then not called, so neither initViews nor
    // dispatchInit runs.
    if (getLayoutId() != 0) {
      return inflater.inflate(getLayoutId(), container, false);
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  protected void onArgumentsReady(@NonNull Bundle args) { }
  protected abstract int getLayoutId();
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The view is there now, so initViews can find its views with findViewById.
    initViews();
    // Presenters must be added in onAttached, onArgumentsReady or initViews for this check to see
    // them.
    dispatchInit();
  }
  
  private void dispatchInit() {
    if ((presenters != null) && (presenters.size() > 0)) {
      onPresentersReady();
    } else {
      onNoPresenters();
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    if (presenters != null) {
      Iterator<Presenter> iterator = presenters.iterator();
      while (iterator.hasNext()) {
        Presenter presenter = iterator.next();
        if (presenter != null) {
          presenter.onResume();
        }
      }
    }
  }
  
  @Override
  public void onPause() {
    super.onPause();
    if (presenters != null) {
      Iterator<Presenter> iterator = presenters.iterator();
      while (iterator.hasNext()) {
        Presenter presenter = iterator.next();
        if (presenter != null) {
          presenter.onPause();
        }
      }
    }
  }
  
  @Override
  public void onDestroy() {
    // Presenters are told of the destroy, but the set is kept and not cleared.
    super.onDestroy();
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
  
  protected abstract void initViews();
  protected abstract void onPresentersReady();
  
  @Override
  public void onStop() {
    super.onStop();
    if (presenters != null) {
      Iterator<Presenter> iterator = presenters.iterator();
      while (iterator.hasNext()) {
        Presenter presenter = iterator.next();
        if (presenter != null) {
          presenter.onStop();
        }
      }
    }
  }
  
  @Override
  public void onStart() {
    super.onStart();
    if (presenters != null) {
      Iterator<Presenter> iterator = presenters.iterator();
      while (iterator.hasNext()) {
        Presenter presenter = iterator.next();
        if (presenter != null) {
          presenter.onStart();
        }
      }
    }
  }
  
  protected View findViewById(int res) {
    // Returns null when the view does not exist yet or res is 0 or below.
    if ((getView() != null) && (res > 0)) {
      return getView().findViewById(res);
    }
    return null;
  }
  
  protected AppComponent getAppComponent() {
    if (this.activity != null) {
      return this.activity.getAppComponent();
    }
    return null;
  }
  
  protected ActivityWrapper getActivityModule() {
    if (this.activity != null) {
      return this.activity.getActivityModule();
    }
    return null;
  }
  
  @Override
  public void onNoPresenters() { }

  protected void setTitleText(String title) {
    if (TextUtils.isEmpty(title)) {
      return;
    }

    if (titleView == null) {
      // Looked up once and cached. Before the view exists, or in a view without R.id.title,
      // no title is shown.
      titleView = (TextView)findViewById(R.id.title);
    }

    if (titleView != null) {
      titleView.setText(title);
    }
  }

  protected void setTitleRes(int id) {
    // Ids of 0 or below are ignored. A positive id that names no string makes getString throw.
    if (id > 0) {
      setTitleText(getResources().getString(id));
    }
  }
}
