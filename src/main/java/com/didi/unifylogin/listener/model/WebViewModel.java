package com.didi.unifylogin.listener.model;

import android.app.Activity;

/**
 * A web page a login page asks the host app to open.
 */
public class WebViewModel {
    private final Activity activity;
    private final String title;
    private final String url;

    public WebViewModel(Activity activity, String title, String url) {
        this.activity = activity;
        this.title = title;
        this.url = url;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
