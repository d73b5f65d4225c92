package com.didi.aam;

import android.content.Context;

import com.didi.aam.app.di.AppComponent;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.ActivityStack;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.oil.model.manager.AppBusinessesManager;
import com.didi.aam.oil.service.speech.SpeechPlayer;
import com.didi.aam.oil.ui.login.LoginHelper;

/**
 * Process-wide access to the app's objects for code that is not injected. The application hands
 * in its AppComponent at start (setAppComponent); every getter but getRegistry reads from it.
 */
public class App {

    private static final App instance = new App();

    private final ActivityStack registry = new ActivityStack();
    private AppComponent appComponent;
    private CacheManager cacheManager;
    private StatsHelper statsHelper;
    private final UserManager userManager = new UserManager();

    private App() {
    }

    public static App getInstance() {
        return instance;
    }

    public synchronized void setAppComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
        this.cacheManager = new CacheManager(appComponent.context());
        this.statsHelper = new StatsHelper();
    }

    /**
     * Called on the login broadcast. The login screen itself opens the main screen, so nothing
     * else is due here.
     */
    public void handleLogin() {
    }

    /**
     * Called on the logout broadcast: the screens of the ended session are closed.
     */
    public void handleLogout() {
        registry.finishAll();
    }

    /**
     * The open screens.
     */
    public ActivityStack getRegistry() {
        return registry;
    }

    public Context getContext() {
        return appComponent.context();
    }

    public EventBus getEventBus() {
        return appComponent.eventBus();
    }

    public Navigator getNavigator() {
        return appComponent.navigator();
    }

    public DeviceInfo getDeviceInfo() {
        return appComponent.deviceInfo();
    }

    public ApiServiceFactory getNetworkManager() {
        return appComponent.apiServiceFactory();
    }

    /**
     * Runs work on the main thread.
     */
    public MainThreadExecutor getMainLooper() {
        return appComponent.mainThreadExecutor();
    }

    public AppBusinessesManager getBusinessConfig() {
        return appComponent.appBusinessesManager();
    }

    public ToastHelper getToastHelper() {
        return appComponent.toastHelper();
    }

    public ToastHelper getToastManager() {
        return appComponent.toastHelper();
    }

    /**
     * Plays one spoken announcement at a time.
     */
    public SpeechPlayer getSpeechPlayer() {
        return appComponent.speechPlayer();
    }

    /**
     * Login state and logout of the session.
     */
    public LoginHelper getLoginManager() {
        return appComponent.loginHelper();
    }

    /**
     * The logged-in user's session.
     */
    public UserManager getUserManager() {
        return userManager;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public StatsHelper getStatsHelper() {
        return statsHelper;
    }
}
