/*
 * Supplies the app-wide objects from the one Context given to its constructor; provide methods
 * that take arguments receive them from the component, so those arguments are this module's own
 * scoped objects. Most objects are built with just the Context or with nothing; the printer
 * history and the login helper combine several.
 */
package com.didi.aam.app.module;

import android.content.Context;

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

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The app-wide objects; DaggerAppComponent keeps one of each. The ApiServiceFactory comes from
 * ApiServiceFactory_Factory.
 */
@Module
public class AppModule {
    /**
     * The Context that the Context-taking objects here are built with, via provideContext; passed
     * in when the module is created.
     */
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    public Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    public EventBus provideEventBus() {
        return new EventBus();
    }

    @Provides
    @Singleton
    public Navigator provideNavigator() {
        return new Navigator();
    }

    @Provides
    @Singleton
    public DeviceInfo provideDeviceInfo(Context context) {
        return new DeviceInfo(context);
    }

    @Provides
    @Singleton
    public BackgroundExecutor provideBackgroundExecutor() {
        return new BackgroundExecutor();
    }

    @Provides
    @Singleton
    public MainThreadExecutor provideMainThreadExecutor() {
        return new MainThreadExecutor();
    }

    @Provides
    @Singleton
    public HistoryBluetoothPrinters provideHistoryBluetoothPrinters(BackgroundExecutor executor, Context context) {
        return new HistoryBluetoothPrinters(executor, context);
    }

    @Provides
    @Singleton
    public ToastHelper provideToastHelper(Context context) {
        return new ToastHelper(context);
    }

    @Provides
    @Singleton
    public AppBusinessesManager provideAppBusinessesManager(Context context) {
        return new AppBusinessesManager(context);
    }

    /**
     * The five arguments arrive from the component, so LoginHelper shares the single Navigator,
     * ApiServiceFactory, AppBusinessesManager and BackgroundExecutor with every other user.
     */
    @Provides
    @Singleton
    public LoginHelper provideLoginHelper(Context context, Navigator navigator, ApiServiceFactory apiServiceFactory,
                                          AppBusinessesManager businessesManager, BackgroundExecutor executor) {
        return new LoginHelper(context, navigator, apiServiceFactory, businessesManager, executor);
    }

    /**
     * Built with no arguments, unlike the objects here that need the Context.
     */
    @Provides
    @Singleton
    public BundleManager provideBundleManager() {
        return new BundleManager();
    }

    @Provides
    @Singleton
    public SpeechPlayer provideSpeechPlayer(Context context) {
        return new SpeechPlayer(context);
    }
}
