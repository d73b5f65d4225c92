/*
 * Everything a login page offers its presenter beyond IView: warnings, leaving the page,
 * confirmation and choice dialogs, the subtitle and the host activity. AbsLoginBaseFragment
 * implements each of these methods.
 */
package com.didi.unifylogin.base.view.ability;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.didi.unifylogin.base.view.widget.DialogButton;

public interface ILoginBaseView extends IView {

    void showWarning(int resId);

    /** Leaves the page (the presenters pass 0). */
    void showErrorCode(int code);

    void showDialog(String title, String msg, String button, View.OnClickListener listener);

    void showDialog(String title, String msg, String positive, String negative,
                    View.OnClickListener positiveListener, View.OnClickListener negativeListener);

    /**
     * The dialog is built in the given context, with the buttons in the order passed.
     */
    void showDialog(Context context, String title, String msg, DialogButton... buttons);

    void showInfoDialog(String title, String msg, String button, View.OnClickListener listener);

    void setSubTitle(CharSequence subTitle);

    Activity getHostActivity();
}
