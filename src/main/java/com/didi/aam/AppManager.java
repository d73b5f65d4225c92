package com.didi.aam;

/**
 * The account side of the app for React Native: starting a login and the logged-in user's
 * actions. Both work on the objects App holds.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final LoginManager loginManager = new LoginManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }

    public UserManager getUserManager() {
        return App.getInstance().getUserManager();
    }
}
