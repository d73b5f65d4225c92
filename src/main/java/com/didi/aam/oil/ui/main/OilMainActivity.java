/*
 * Oil main screen: it checks the login state, downloads the current business's React Native bundle
 * and runs it in a container, with a loading dialog while downloading and a retry button on
 * failure. Injection in initViews fills its collaborators; initData adds mainPresenter,
 * initDataWithStorage attaches this view, and dispatchInit asks the presenter to start and the
 * printer client to auto-connect. With AppConfigPresenter as the presenter, attaching calls back
 * onNoPresenters here, which sends logged-out users to login. The React instance, once built,
 * follows this activity's pause, resume and destroy and receives its menu and back keys.
 */
package com.didi.aam.oil.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.didi.aam.App;
import com.didi.aam.R;
import com.didi.aam.app.di.ActivityComponent;
import com.didi.aam.app.module.ActivityPresenterModule;
import com.didi.aam.common.ui.main.MainActivity;
import com.didi.aam.common.ui.progress.ProgressDialogHelper;
import com.didi.aam.oil.model.manager.AppBusinessesManager;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.oil.ui.connect.BluetoothConnectFragment;
import com.didi.aam.oil.ui.login.LoginHelper;
import com.didi.aam.oil.ui.main.OilMainContract.OilMainPresenter;
import com.didi.aam.oil.ui.reactnative.rnpackage.AppReactPackage;
import com.didi.aam.rncore.BundleManager;
import com.didi.aam.common.log.CommonUtils;
import com.didi.aam.common.log.Navigator;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;

/**
 * 加油主页
 */
public class OilMainActivity extends MainActivity implements OilMainContract.OilMainView, DefaultHardwareBackBtnHandler {

    /**
     * Both stay null until a bundle loads; every lifecycle and key handler checks
     * reactInstanceManager first.
     */
    private ReactRootView reactRootView;
    private ReactInstanceManager reactInstanceManager;

    /**
     * Starts auto-connecting in dispatchInit when it is non-null.
     */
    PrinterServiceClient bpService;
    OilMainPresenter mainPresenter;
    LoginHelper loginHelper;
    /**
     * Opens the login screen when isLoggedIn is false.
     */
    Navigator loginNavigator;
    BundleManager rnBundleLoader;
    /**
     * Gives the business id and bundle URL for each download.
     */
    AppBusinessesManager businessesManager;
    private Subscription subscription;
    /**
     * Hidden until a bundle starts, and hidden again on failure.
     */
    private LinearLayout reactContainer;
    private View retryView;
    /**
     * Created on the first showLoading and reused after that.
     */
    private ProgressDialogHelper loadingDialog;

    /**
     * Returns true after opening login and finishing this screen, so callers must return at once;
     * false when both a LoginApi session and a saved bundle URL exist.
     */
    private boolean openLoginIfLoggedOut() {
        if (!loginHelper.isLoggedIn()) {
            loginNavigator.openLogin(this);
            finish();
            return true;
        }
        return false;
    }

    private void showLoading() {

        // Lazy creation plus the isShowing check let the first load and each retry click share one
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(OilMainActivity.this);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show(getString(R.string.loading), false);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

    /**
     * Two presses within 1500 ms close the screen: the first sets exitPressedOnce and shows a
     * toast, and a new Timer clears the flag 1500 ms later. Presses at 0 and 900 ms finish;
     * presses at 0 and 2000 ms only show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (exitPressedOnce) {
            finish();
        } else {
            exitPressedOnce = true;
            toastHelper.showShort("再按一次退出应用程序!");
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPressedOnce = false;
                }
            }, 1500);
        }
    }

    @Override
    protected void initViews() {

        // Fills mainPresenter, loginHelper and the other injected fields that initData and
        // onNoPresenters use.
        ActivityComponent.builder()
                .appComponent(getAppComponent())
                .activityModule(getActivityModule())
                .activityPresenterModule(new ActivityPresenterModule(getAppComponent(), this))
                .build()
                .inject(this);
    }

    @Override
    protected void initData() {
        super.initData();
        addPresenters(mainPresenter);
    }

    @Override
    protected void initDataWithStorage() {
        super.initDataWithStorage();
        // With AppConfigPresenter, attaching this view calls onNoPresenters here, so the login
        // check and the first bundle load start from this call.
        if (mainPresenter != null) {
            mainPresenter.attachView(this);
        }
    }

    @Override
    protected void dispatchInit() {
        super.dispatchInit();
        // Asks the presenter for its own start step; for AppConfigPresenter that sends the
        // app-config request.
        if (mainPresenter != null) {
            mainPresenter.onNoPresenters();
        }
        if(bpService!=null){
            bpService.startAutoConnect();
        }

    }

    @Override
    public void onNoPresenters() {
        // Stops before touching any view when the user was sent to login and this screen is
        // finishing.
        if (openLoginIfLoggedOut()) {
            return;
        }
        //加载bundle，加载完成后，启动RN
        reactContainer = (LinearLayout) findViewById(R.id.react_container);
        // The container and the retry button start hidden; the load callbacks show one of them.
        reactContainer.setVisibility(View.GONE);
        retryView = findViewById(R.id.retry);
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with whatever business id and bundle URL are saved at click time.
                showLoading();
                retryView.setVisibility(View.GONE);
                loadReactBundle();
            }
        });

        //动态加载bundle
        // A bundle URL set in the remote config replaces the one stored at login; with none set
        // (empty), the login's URL stays, and loadReactBundle reads whatever is stored here.
        businessesManager.saveCurBundleUrl(CommonUtils.getApolloConfig("bundle_url", ""));
        // The dialog shows before the download, and both callbacks dismiss it.
        showLoading();
        loadReactBundle();
    }

    /**
     * Downloads the bundle for the saved business id and URL; both callbacks switch to the UI
     * thread before touching views, whichever thread BundleManager calls them on.
     */
    private void loadReactBundle() {
        //加载bundle
        rnBundleLoader.loadBundle(businessesManager.getCurBusinessId(), businessesManager.getCurBundleUrl(),
                new BundleManager.BundleCallback() {
                    @Override
                    public void onSuccess(final String bundlePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A screen destroyed while its bundle downloaded starts no React instance.
                                if (isDestroyed()) {
                                    return;
                                }
                                hideLoading();
                                retryView.setVisibility(View.GONE);
                                startReactApplication(bundlePath);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        //显示重试按钮
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure hides the container and the dialog and shows the retry
                                // button, whose click calls loadReactBundle again.
                                reactContainer.setVisibility(View.GONE);
                                hideLoading();
                                retryView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    /**
     * Builds a React instance with the main and app packages, developer support off and an initial
     * RESUMED state, starts the component Main and adds its root view to the now-visible
     * container. An empty or null bundlePath leaves the JS bundle file unset on the builder.
     */
    private void startReactApplication(String bundlePath) {
        reactRootView = new ReactRootView(this);
        // Keeps the display on while the React view is shown.
        reactRootView.setKeepScreenOn(true);
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setCurrentActivity(this)
                .setJSMainModuleName("index.android")
                .addPackage(new MainReactPackage())
                .addPackage(new AppReactPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED);
        if (!TextUtils.isEmpty(bundlePath)) {
            builder.setJSBundleFile(bundlePath);
        }
        reactInstanceManager = builder.build();
        reactRootView.startReactApplication(reactInstanceManager, "Main", null);
        reactContainer.setVisibility(View.VISIBLE);
        reactContainer.addView(reactRootView);
    }

    @Override
    protected void initViewsWithStorage() {
        super.initViewsWithStorage();

        // Only a BluetoothConnectFragment in webview_layout is refreshed; any other fragment, or
        // none, is left alone.
        Fragment bluetoothFragment = getSupportFragmentManager().findFragmentById(R.id.webview_layout);
        if (bluetoothFragment instanceof BluetoothConnectFragment) {
            ((BluetoothConnectFragment) bluetoothFragment).refreshConnectState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Host destroy, then destroy, releases the React instance; the dialog is dismissed so none
        // stays attached to the finished screen.
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy();
            reactInstanceManager.destroy();
        }
        hideLoading();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when the script does not handle back; super skips this class's
        // double-press exit and runs MainActivity's back handling.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded only once the React instance exists.
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpgrade();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            // This activity is passed as both host and back handler, so unhandled back presses
            // reach invokeDefaultOnBackPressed.
            reactInstanceManager.onHostResume(this, this);
        }
        App.getInstance().getStatsHelper().start();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu and back key-ups go to the React instance once it exists and are consumed; before
        // that, both fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && reactInstanceManager != null) {
            reactInstanceManager.onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sets the upgrade dialog's logo and texts before checking, so any dialog the check shows uses
     * them; onCreate runs it.
     */
    private void checkUpgrade() {
        com.didichuxing.upgrade.controller.UpgradeController upgradeController = com.didichuxing.upgrade.controller.UpgradeController.getInstance();
        upgradeController.setDialogAppearance(new com.didichuxing.upgrade.DialogAppearance() {

            @Override
            public int getLogo() {
                return R.drawable.ic_didi_logo;
            }

            @Override
            public String getTitle() {
                return "版本升级";
            }

            @Override
            public String getSubtitle() {
                return "新版本";
            }

            @Override
            public String getDescription() {
                return "体验一下新功能吧";
            }
        });
        upgradeController.checkUpgrade(this, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oil_main;
    }

}
