/*
 * Declares the process-wide objects that DaggerAppComponent builds and App reads through its
 * getters, plus one entry point that injects the application class. In DaggerAppComponent every
 * accessor is backed by a scoped provider, so repeated calls return the same instance.
 */
package com.didi.aam.app.di;

import android.content.Context;

import com.didi.aam.DIDIApplication;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.oil.model.manager.AppBusinessesManager;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;
import com.didi.aam.oil.service.speech.SpeechPlayer;
import com.didi.aam.oil.ui.login.LoginHelper;
import com.didi.aam.rncore.BundleManager;

/**
 * The app-wide objects, one of each for the whole process; the other components draw on these.
 */
public interface AppComponent {
    Context context();

    EventBus eventBus();

    Navigator navigator();

    DeviceInfo deviceInfo();

    ApiServiceFactory apiServiceFactory();

    BackgroundExecutor backgroundExecutor();

    MainThreadExecutor mainThreadExecutor();

    HistoryBluetoothPrinters historyBluetoothPrinters();

    ToastHelper toastHelper();

    AppBusinessesManager appBusinessesManager();

    LoginHelper loginHelper();

    BundleManager bundleManager();

    SpeechPlayer speechPlayer();

    /**
     * Fills the application's injected fields (device info, API service factory, event bus and
     * login helper) from this component's providers.
     */
    void inject(DIDIApplication application);
}
