/*
 * Manages the list of third-party accounts linked to the user. loadAuthList fetches the linked
 * channels with the session token and passes them to the view. bindChannel starts the channel's
 * own login from the host activity, but only if the channel reports itself available.
 * confirmUnbind asks for confirmation in a dialog. Its confirm button sends an unbind request with
 * no password, and a successful unbind reloads the list so the view shows the new state. Analytics
 * events are sent when the dialog is shown and when either of its buttons is pressed.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.didi.one.unifylogin.login.R;
import com.didi.thirdpartylogin.base.ThirdPartyChannel;
import com.didi.thirdpartylogin.base.ThirdPartyLoginCallback;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.AuthParam;
import com.didi.unifylogin.base.net.pojo.response.AuthListResponse;
import com.didi.unifylogin.base.net.pojo.response.BaseResponse;
import com.didi.unifylogin.base.presenter.LoginFlowPresenter;
import com.didi.unifylogin.presenter.view.ThirdPartyView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.callback.BaseCallback;
import com.didi.unifylogin.contract.AuthListView;

public class ThirdPartyPresenter extends LoginFlowPresenter<AuthListView> implements ThirdPartyView {
    public ThirdPartyPresenter(@NonNull AuthListView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void bindChannel(ThirdPartyChannel channel) {
        startThirdPartyLogin(channel);
    }

    @Override
    public void confirmUnbind(final ThirdPartyChannel channel) {
        // The channel name is put into the dialog text. The channel is final because both click
        // listeners capture it.
        view.showDialog(context.getString(R.string.login_unify_third_party_unBind_dialog_title),
                context.getString(R.string.login_unify_third_party_unBind_dialog_hide, channel.getName()),
                context.getString(R.string.login_unify_third_party_btn_go_unBind),
                context.getString(R.string.login_unify_third_party_cancel_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.showLoading(null);
                        // The password is always null here because this is the only unbind path,
                        // and it never asks for one.
                        unbindChannel("unbind", null, channel);
                        new EventTracker("tone_p_x_socialunlink_confirm_ck", channel).send();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new EventTracker("tone_p_x_socialunlink_cancel_ck", channel).send();
                    }
                });
        // This event fires as soon as the dialog is requested, before the user chooses anything.
        new EventTracker("tone_p_x_socialunlink_confirm_sw", channel).send();
    }

    @Override
    public void loadAuthList() {
        view.showLoading(null);
        AuthParam param = new AuthParam(context, getScene()).setToken(LoginStore.getInstance().getToken());
        LoginModel.getNet(context).getAuthList(param, new BaseCallback<AuthListResponse>(view) {
            @Override
            protected boolean handleResult(AuthListResponse response) {
                // A nonzero errno returns false to BaseCallback, and the list in the view is left
                // unchanged.
                if (response.errno != 0) return false;
                view.showAuthList(response.data);
                return true;
            }
        });
    }

    private void startThirdPartyLogin(ThirdPartyChannel channel) {
        // A null channel is ignored silently. An unavailable channel shows a token error without
        // ever showing loading.
        if (channel != null) {
            LogUtil.log(tag + " - startTPLoginAndBind() channel:" + channel.getChannel());
            if (!channel.isAvailable()) {
                view.showError(context.getResources().getString(R.string.login_unify_third_party_get_token_error));
                return;
            }
            // Loading is shown just before control passes to the channel's login, which runs
            // against the host activity.
            view.showLoading(null);
            channel.startLogin(view.getHostActivity(), new ThirdPartyLoginCallback() {

            });

        }
    }

    private void unbindChannel(String bindAction, String password, ThirdPartyChannel channel) {
        // This request uses model.getSceneNum(), while loadAuthList uses getScene().
        AuthParam authParam = new AuthParam(context, model.getSceneNum())
                .setChannel(channel.getChannel())
                .setPassword(password)
                .setToken(LoginStore.getInstance().getToken())
                .setBindAction(bindAction);

        // onSuccess is overridden to call processResponse, which deals with null replies and error
        // messages itself. handleResult keeps the same rule: only errno zero reloads the list.
        LoginModel.getNet(context).updateAuth(authParam, new BaseCallback<BaseResponse>(view) {
            @Override
            public void onSuccess(BaseResponse response) {
                processResponse(response);
            }

            @Override
            public void processResponse(BaseResponse response) {
                view.hideLoading();
                if (response == null) {
                    view.showError(R.string.login_unify_net_error);
                    return;
                }
                if (response.errno != 0) {
                    String error = !TextUtils.isEmpty(response.error) ? response.error : context
                            .getResources().getString(R.string.login_unify_net_error);
                    view.showError(error);
                } else {
                    // On success the list is fetched again through loadAuthList.
                    loadAuthList();
                }
            }

            @Override
            protected boolean handleResult(BaseResponse response) {
                if (response.errno != 0) {
                    return false;
                }
                loadAuthList();
                return true;
            }
        });
    }

}
