package com.didi.unifylogin.base.presenter;

import android.app.Activity;
import android.content.Context;

import com.didi.unifylogin.base.model.FragmentMessenger;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.response.BaseLoginSuccessResponse;
import com.didi.unifylogin.base.view.AbsLoginBaseActivity;
import com.didi.unifylogin.base.view.ability.IView;
import com.didi.unifylogin.listener.LoginListenerRegistry;
import com.didi.unifylogin.listener.LoginListeners;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;

/**
 * The presenter of one login page. Its model (also named loginInfo) is the flow's messenger, kept
 * by the host activity the context is.
 */
public abstract class LoginBasePresenter<V extends IView> {
    protected V view;
    protected Context context;
    protected FragmentMessenger model;
    protected FragmentMessenger loginInfo;
    protected String tag = getClass().getSimpleName();

    public LoginBasePresenter(V view, Context context) {
        this.view = view;
        this.context = context;
        model = context instanceof AbsLoginBaseActivity
                ? ((AbsLoginBaseActivity) context).getMessenger() : new FragmentMessenger();
        loginInfo = model;
    }

    /** Runs once the page's views exist. */
    public void init() {
    }

    /** The scene number every request carries. */
    public int getScene() {
        return model.getSceneNum();
    }

    public FragmentMessenger getModel() {
        return model;
    }

    public FragmentMessenger getLoginInfo() {
        return model;
    }

    public FragmentMessenger getUserInfo() {
        return model;
    }

    public void setScene(LoginScene scene) {
        model.setScene(scene);
    }

    /** Shows the page of the state in the host activity. */
    public void transform(LoginState state) {
        LogUtil.log(tag + " transform " + state);
        if (context instanceof AbsLoginBaseActivity) {
            ((AbsLoginBaseActivity) context).transform(state);
        }
    }

    public void navigateTo(LoginState state) {
        transform(state);
    }

    public void switchState(LoginState state) {
        transform(state);
    }

    /** Goes to the state the flow set as next, or ends the flow when none is set. */
    public void switchToNext() {
        LoginState next = model.getNextState();
        if (next != null) {
            model.setNextState(null);
            transform(next);
        } else {
            view.hideLoading();
            view.onFlowFinish(Activity.RESULT_OK);
        }
    }

    public void proceed() {
        switchToNext();
    }

    public void onLoginSuccess(BaseLoginSuccessResponse response) {
        handleLoginSuccess(response);
    }

    /**
     * Keeps the session, tells each login listener (the page's activity and the business id of the
     * chosen role), then ends the flow.
     */
    public void handleLoginSuccess(BaseLoginSuccessResponse response) {
        LoginStore store = LoginStore.getInstance();
        store.onLogin(response.ticket, response.uid, response.cell != null ? response.cell : model.getCell());
        LogUtil.log(tag + " login success");
        view.hideLoading();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        String businessId = String.valueOf(store.getRoleId());
        for (LoginListeners.ActivityMessageListener listener : LoginListenerRegistry.getActivityMessageListeners()) {
            listener.onEventActivity(activity, businessId);
        }
        view.onFlowFinish(Activity.RESULT_OK);
    }
}
