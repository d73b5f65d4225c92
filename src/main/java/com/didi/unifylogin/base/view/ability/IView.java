package com.didi.unifylogin.base.view.ability;

import android.content.Context;

/**
 * What every login page offers its presenter.
 */
public interface IView {

    /** Null shows the default text. */
    void showLoading(String msg);

    void hideLoading();

    void showError(String msg);

    void showError(int resId);

    void showErrorMessage(String msg);

    void showErrorMessage(int resId);

    /** Ends the page's flow with an Activity result code. */
    void onFlowFinish(int result);

    Context getContext();
}
