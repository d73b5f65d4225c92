/*
 * Holds the AppComponent and the Activity passed in by the screen and turns them into presenters
 * on request.
 */
package com.didi.aam.app.module;

import android.app.Activity;

import com.didi.aam.app.di.AppComponent;
import com.didi.aam.common.ui.webview.WebViewContract;
import com.didi.aam.common.ui.webview.WebViewPresenter;
import com.didi.aam.oil.ui.bp.BluetoothPrintPresenter;
import com.didi.aam.oil.ui.bp.PrinterContract;
import com.didi.aam.oil.ui.main.AppConfigPresenter;
import com.didi.aam.oil.ui.main.OilMainContract;

import dagger.Module;
import dagger.Provides;

/**
 * The presenters of a screen. Each is built for the screen's Activity and injects itself from the
 * AppComponent.
 */
@Module
public class ActivityPresenterModule {
    private final AppComponent appComponent;
    private final Activity activity;

    public ActivityPresenterModule(AppComponent appComponent, Activity activity) {
        this.appComponent = appComponent;
        this.activity = activity;
    }

    /**
     * No scope is declared, so each request for PrinterContract.Presenter gets a new
     * BluetoothPrintPresenter, each with a new ActivityModule wrapping the same Activity.
     */
    @Provides
    public PrinterContract.Presenter providePrinterPresenter() {
        return new BluetoothPrintPresenter(appComponent, new ActivityModule(activity));
    }

    @Provides
    public WebViewContract.Presenter provideWebViewPresenter() {
        return new WebViewPresenter(appComponent, new ActivityModule(activity));
    }

    @Provides
    public OilMainContract.OilMainPresenter provideOilMainPresenter() {
        // The main screen's presenter contract is met by AppConfigPresenter; like the others it is
        // built anew on each request.
        return new AppConfigPresenter(appComponent, new ActivityModule(activity));
    }
}
