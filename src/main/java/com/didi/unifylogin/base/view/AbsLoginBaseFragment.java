/*
 * Base of each page of a flow: in onCreate it takes the host activity's messenger and builds its
 * presenter, and in onCreateView it inflates the layout, sets data, then listeners, then calls the
 * presenter's init. It is the view side the presenters call back: loading shows one progress
 * dialog at a time, errors and warnings show as toasts, and the dialogs are CommonDialogs.
 * showErrorCode and onFlowFinish hand control back to the host activity.
 */
package com.didi.unifylogin.base.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.sdk.view.dialog.CommonDialog;
import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.ability.ILoginBaseView;
import com.didi.unifylogin.base.view.widget.DialogButton;
import com.didi.unifylogin.utils.LoginState;

/**
 * One page of a login flow, shown by an AbsLoginBaseActivity. Errors show as toasts, loading as
 * a progress dialog, choices as a dialog of buttons.
 */
public abstract class AbsLoginBaseFragment extends Fragment implements ILoginBaseView {
    protected LoginBasePresenter presenter;
    protected FragmentMessenger messenger;
    protected Context context;
    protected TextView titleView;
    protected TextView subTitleView;
    protected String tag = getClass().getSimpleName();
    private ProgressDialog loading;

    /**
     * Called in onCreate after context and messenger are set, so a presenter built here may read
     * them.
     */
    protected abstract LoginBasePresenter onCreatePresenter();

    public abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    public abstract void initListener();

    public abstract LoginState getNowState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The cast means a page only works inside an AbsLoginBaseActivity; any other host throws
        // ClassCastException here.
        messenger = ((AbsLoginBaseActivity) getActivity()).getMessenger();
        presenter = onCreatePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateView(inflater, container);
        if (view instanceof ScrollView) {
            setupScrollView((ScrollView) view);
        }
        // Order matters: initData and initListener need the views inflateView found, and
        // presenter.init runs last so the page is fully set up when the presenter first acts.
        initData();
        initListener();
        presenter.init();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open progress dialog so it does not outlive the page's views when the page
        // is replaced.
        hideLoading();
        super.onDestroyView();
    }

    protected void initData() {
    }

    /**
     * A page overrides this with false to block the back key; the host checks it in onBackPressed.
     */
    public boolean isBackEnabled() {
        return true;
    }

    /** A page laid out in a scroll view fills the screen and scrolls when the keyboard covers it. */
    protected void setupScrollView(ScrollView scrollView) {
        scrollView.setFillViewport(true);
    }

    /** Shows or hides the host activity's title bar. */
    protected void setTitleBarVisible(boolean visible) {
        // Only the framework action bar is used; with no host or no bar nothing happens.
        android.app.ActionBar bar = getActivity() == null ? null : getActivity().getActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }

    protected void setTitleText(CharSequence title) {
        // titleView and subTitleView are set by subclasses in inflateView; a page that leaves them
        // null just skips the text.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setSubTitleText(CharSequence subTitle) {
        if (subTitleView != null) {
            subTitleView.setText(subTitle);
        }
    }

    @Override
    public void setSubTitle(CharSequence subTitle) {
        setSubTitleText(subTitle);
    }

    @Override
    public void showLoading(String msg) {
        // One dialog at a time: a second call while one shows keeps the first message, a null msg
        // uses the default loading text, and nothing shows once the page is detached.
        if (loading == null && getActivity() != null) {
            loading = ProgressDialog.show(getActivity(), null, msg != null ? msg : getString(R.string.login_unify_loading));
        }
    }

    @Override
    public void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    public void showError(String msg) {
        ToastHelper.showTextToast(context, msg);
    }

    @Override
    public void showError(int resId) {
        showError(context.getString(resId));
    }

    @Override
    public void showErrorMessage(String msg) {
        ToastHelper.showTextToast(context, msg);
    }

    @Override
    public void showErrorMessage(int resId) {
        showErrorMessage(context.getString(resId));
    }

    @Override
    public void showWarning(int resId) {
        showError(resId);
    }

    /**
     * The code is not read; any value makes the host go back one page, or cancel the flow from its
     * first page.
     */
    @Override
    public void showErrorCode(int code) {
        if (getActivity() != null) {
            ((AbsLoginBaseActivity) getActivity()).leavePage();
        }
    }

    @Override
    public void showDialog(String title, String msg, String button, View.OnClickListener listener) {
        // One-button form: the null negative text makes addButton leave that button out.
        showDialog(title, msg, button, null, listener, null);
    }

    @Override
    public void showDialog(String title, String msg, String positive, String negative,
                           View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        addButton(dialog, positive, positiveListener);
        addButton(dialog, negative, negativeListener);
        dialog.show();
    }

    private static void addButton(CommonDialog dialog, String text, final View.OnClickListener listener) {
        // A null text leaves the button out, so either the positive or the negative button can be
        // omitted.
        if (text == null) {
            return;
        }
        dialog.addButton(text, new CommonDialog.OnButtonClickListener() {
            @Override
            public void onClick(CommonDialog d, View which) {
                // The dialog is dismissed before the page's listener runs, and that listener
                // receives the clicked view, not the dialog.
                d.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
    }

    @Override
    public void showDialog(Context context, String title, String msg, DialogButton... buttons) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(msg);
        // These buttons pass their CommonDialog listeners straight through, so unlike the other
        // forms the dialog is not dismissed for them here.
        for (DialogButton button : buttons) {
            dialog.addButton(button.text, button.listener);
        }
        dialog.show();
    }

    @Override
    public void showInfoDialog(String title, String msg, String button, View.OnClickListener listener) {
        showDialog(title, msg, button, listener);
    }

    @Override
    public void onFlowFinish(int result) {
        // A detached page drops the flow end; otherwise the host gets the result with this page's
        // messenger, the same one the host holds.
        if (getActivity() != null) {
            ((AbsLoginBaseActivity) getActivity()).onFlowFinish(result, messenger);
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }
}
