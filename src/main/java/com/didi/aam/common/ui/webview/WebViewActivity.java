/*
 * Screen that hosts WebViewFragment and runs an IndexBundlePresenter alongside it. start builds
 * the page arguments with WebViewFragment.buildArguments and sends them as intent extras.
 * handleIntent keeps those extras, and onCreate gives them to a new fragment placed in
 * webview_layout. initData creates, injects and registers the presenter, initViews injects the
 * activity itself, and once presenters are ready the presenter receives this activity as its view.
 */
package com.didi.aam.common.ui.webview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.didi.aam.R;
import com.didi.aam.app.di.DaggerPresenterComponent;
import com.didi.aam.common.ui.indexbundle.IndexBundleContract;
import com.didi.aam.common.ui.indexbundle.IndexBundlePresenter;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.BaseActivity;
import com.didi.aam.di.component.DaggerActivityComponent;
import com.didi.aam.app.module.ActivityPresenterModule;

public class WebViewActivity extends BaseActivity implements IndexBundleContract.View2
{

    public static void start(Context context, String url, String title, String rightMenu, String rightMenuLink) {
        Bundle arguments = WebViewFragment.buildArguments(url, title, rightMenu, rightMenuLink);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(arguments);
        // Only an Application context gets FLAG_ACTIVITY_NEW_TASK; other non-Activity contexts,
        // such as a Service, are passed on without it.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private Bundle arguments;

    /**
     * Package-private so WebViewActivity_MembersInjector can assign it directly.
     */
    ToastHelper toastHelper;

    // Checks the version of the Signature bundle that this screen's WebViewFragment runs.
    private IndexBundlePresenter indexBundlePresenter;


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        arguments = intent.getExtras();
        // Without extras there are no page arguments, so the screen closes.
        if (arguments == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        WebViewFragment fragment = WebViewFragment.newInstance(arguments);
        // replace puts the fragment into webview_layout; commit schedules the transaction rather
        // than running it at once.
        fragmentManager.beginTransaction().replace(R.id.webview_layout, fragment).commit();
    }

    @Override
    protected void initData() {
        // The presenter is built by hand and injected first, so its dependencies are in place
        // before addPresenters registers it.
        indexBundlePresenter = new IndexBundlePresenter();
        DaggerPresenterComponent.builder()
                .appComponent(getAppComponent())
                .activityModule(getActivityModule())
                .build()
                .injectIndexBundle(indexBundlePresenter);
        addPresenters(indexBundlePresenter);
    }

    @Override
    protected void initViews() {
        // Builds a component for this activity and injects it; the presenter module receives both
        // the app component and this activity.
        DaggerActivityComponent.builder()
                .appComponent(getAppComponent())
                .activityPresenterModule(new ActivityPresenterModule(getAppComponent(), this))
                .activityModule(getActivityModule())
                .build()
                .inject(this);
    }

    @Override
    protected void onPresentersReady() {
        // attachView runs first, so the presenter already holds this activity as its view when
        // onNoPresenters is called.
        indexBundlePresenter.attachView(this);
        indexBundlePresenter.onNoPresenters();
    }

    // A downloaded bundle reaches WebViewFragment as a BundleInfo event, and the fragment reloads
    // it; a failed one leaves the current bundle in place.
    @Override
    public void onDownloadSucceeded() {
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    // The back key is ignored on this screen
    @Override
    public void onBackPressed() {
    }
}
