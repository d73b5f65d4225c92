/*
 * Starts a login from a phone number. lookUpRoles requires the law checkbox, stores the cell and
 * asks gateKeeper for the user's roles. With several roles the view lists them. With one, its id
 * is stored and openLoginPage picks code or password login from its login_type. loginByChannel
 * instead hands off to an operator or third-party login and hides loading after 5 seconds, and
 * retrieveAccount enters account retrieval. LoginStore keeps the user type, multi-role flag and
 * role id set here, and the model keeps the cell, email and credential.
 */
package com.didi.unifylogin.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.api.LawConfig;
import com.didi.unifylogin.api.UserStatus;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.request.GateKeeperParam;
import com.didi.unifylogin.base.net.pojo.response.GateKeeperResponse;
import com.didi.unifylogin.base.presenter.LoginStatePresenter;
import com.didi.unifylogin.cmcc.CMCCLoginView;
import com.didi.unifylogin.contract.RoleView;
import com.didi.unifylogin.presenter.view.PageView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;
import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.thirdpartylogin.base.ThirdPartyLoginCallback;
import com.didi.thirdpartylogin.base.ThirdPartyLoginManager;
import com.didi.thirdpartylogin.base.cmcc.CmccLoginCallback;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import didihttp.UrlRegistry;

/**
 * 通过手机号的role接口获取用户角色
 * 多角色时展示角色选择页面，单角色时进入对应的登录方式
 */
public class LoginPhonePresenter extends LoginStatePresenter<RoleView> implements PageView {

    public LoginPhonePresenter(@NonNull RoleView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void lookUpRoles() {
        if (!view.isChecked()) {
            // The law name is formatted into the message and the 《 》 marks are removed, so a name
            // written as 《Terms》 shows as Terms.
            String msg = context.getString(R.string.login_unify_need_check_law, LawConfig.getLawName());
            if (msg != null) {
                msg = msg.replace("《", "").replace("》", "");
                view.showError(msg);
            } else {
                view.showError(context.getString(R.string.login_unify_need_check_law, LawConfig.getLawName()));
            }
            LogUtil.log("LoginPhonePresenter lawCheckbox is not selected");
            // Without the check no request is sent; the refusal is logged and tracked.
            new EventTracker("tone_p_x_law_confm_sw").send();
            return;
        }
        view.showLoading(null);
        // The cell goes into the model first, because the param reads it back from there.
        model.setCell(view.getPhone());

        GateKeeperParam param = new GateKeeperParam(context, getScene()).setCell(model.getCell());
        LoginModel.getNet(context).gateKeeper(param, new RpcService.Callback<GateKeeperResponse>() {

            @Override
            public void onSuccess(GateKeeperResponse baseResponse) {
                handleResponse(baseResponse);
            }

            @Override
            public void onFailure(IOException ioException) {
                view.hideLoading();
                view.showError(context.getResources().getString(R.string.login_unify_net_error));
            }

            // Loading is hidden first on every path. A null response, a null or empty roles list
            // or a nonzero errno each show an error, and roles is checked before errno.
            public void handleResponse(GateKeeperResponse response) {
                view.hideLoading();
                if (response == null) {
                    view.showError(context.getResources().getString(R.string.login_unify_net_error));
                } else if (response.roles == null || response.roles.isEmpty()) {
                    view.showError(!TextUtils.isEmpty(response.error) ? response.error : context.getResources().getString(R.string.login_unify_net_error));
                } else if (response.errno != 0) {
                    view.showError(!TextUtils.isEmpty(response.error) ? response.error : context.getResources().getString(R.string.login_unify_net_error));
                } else {
                    //获取userType
                    LoginStore.getInstance().setUserType(response.usertype);
                    model.setHideEmail(response.email);
                    model.setCredential(response.credential);
                    // With exactly one role, its id and login_type are taken from index 0. An
                    // empty list cannot reach this point, because it was rejected above.
                    if(response.roles.size() > 1){
                        LoginStore.getInstance().setMultiRole(true);
                        view.showRoles(response.roles);
                    }else{
                        LoginStore.getInstance().setMultiRole(false);
                        LoginStore.getInstance().setRoleId(response.roles.get(0).id);
                        openLoginPage(response.roles.get(0).login_type);
                    }
                    // These events fire on both the multi-role and the single-role path. The
                    // new-user event fires only when UserStatus reports a new user.
                    new EventTracker("tone_p_x_login_user_enter").send();
                    new EventTracker("tone_p_x_login_confm_usertype_ck").send();
                    if (UserStatus.getInstance().isNewUser()) {
                        new EventTracker("tone_p_x_login_confm_newuser_ck").send();
                    }
                }
            }
        });
    }


    @Override
    public void openLoginPage(int codeType) {
        // Login type 1 and any unknown value both lead to code login; only 2 leads to password
        // login. Each branch sets the scene before switching state.
        switch (codeType) {
            case 1:
                setScene(LoginScene.SCENE_CODE_LOGIN);
                switchState(LoginState.STATE_CODE);
                break;
            case 2:
                setScene(LoginScene.SCENE_PWD_LOGIN);
                switchState(LoginState.STATE_PASSWORD);
                break;
            default:
                setScene(LoginScene.SCENE_CODE_LOGIN);
                switchState(LoginState.STATE_CODE);
                break;
        }
    }

    @Override
    public void loginByChannel(ThirdPartyChannel channel) {
        if (channel == null) {
            return;
        }

        view.showLoading(null);
        // A channel whose type is "Operator" goes to loginByCmcc, and every other channel logs in
        // through its own login method. A null channel returns before loading is shown.
        if ("Operator".equals(channel.getType())) {
            loginByCmcc();
        } else {
            loginByThirdParty(channel);
        }

        // 5秒后关闭loading
        final Timer timer = new Timer();
        // The Timer runs its task on a background thread. The hide is therefore posted through
        // this Handler, which is bound to the calling thread's Looper. Loading is hidden after
        // 5000 ms whatever the login outcome.
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                view.hideLoading();
            }
        };

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 5000);
    }

    @SuppressWarnings("deprecation")
    private void loginByCmcc() {
        // Two URLs are registered with UrlRegistry before the operator login starts. The callback
        // passed in is empty, so no result is handled here.
        UrlRegistry.register("wap.cmpassport.com:8443/log/logReport");
        UrlRegistry.register("www.cmpassport.com/unisdk/api/getAuthToken");
        ThirdPartyLoginManager.getInstance().startCmccLogin(view.getContext(), new CMCCLoginView(view.getContext()), new CmccLoginCallback() {});
    }

    private void loginByThirdParty(ThirdPartyChannel channel) {
        // This callback is empty too, so the 5-second timer in loginByChannel is what clears
        // loading.
        channel.login(view.getContext(), new ThirdPartyLoginCallback() {});
    }

    @Override
    public void retrieveAccount() {
        // The retrieval scene is set before switching to STATE_PRE_RETRIEVE.
        setScene(LoginScene.SCENE_RETRIEVE);
        switchState(LoginState.STATE_PRE_RETRIEVE);
    }
}
