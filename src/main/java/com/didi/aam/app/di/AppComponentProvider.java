/*
 * Gives callers a way to reach the shared AppComponent from any implementer.
 */
package com.didi.aam.app.di;

public interface AppComponentProvider {
    AppComponent getAppComponent();
}
