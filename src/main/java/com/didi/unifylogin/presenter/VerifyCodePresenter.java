/*
 * Checks the code sent to a new phone number before that number is used. submit stores the typed
 * code as the new code and sends it with the new cell to the verify endpoint. On success the
 * access_token from the reply is saved in the model as the verify-code key, and the flow finishes
 * with RESULT_OK. On failure the view shows an error and, if the server rejected the code,
 * cancels. The other overrides expose the new cell and the new code type from the shared model,
 * and getChoices offers a voice-code option when the model supports voice.
 */
package com.didi.unifylogin.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.VerifyCodeParam;
import com.didi.unifylogin.base.net.pojo.response.VerifyCodeResponse;
import com.didi.unifylogin.config.LoginTextConfig;
import com.didi.unifylogin.utils.choice.ChoiceItem;
import com.didi.unifylogin.contract.SettingView;
import com.didichuxing.foundation.rpc.RpcService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VerifyCodePresenter extends BasePresenter {
    public VerifyCodePresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void showHint() {
        super.showHint();
        // The subtitle changes only when a custom hint is configured. Otherwise the base class's
        // subtitle stays.
        if (LoginTextConfig.getVerifyCodeHint() != null) {
            view.setSubTitle(LoginTextConfig.getVerifyCodeHint());
        }
    }

    @Override
    public void submit() {
        sendVerifyCode();
    }

    private void sendVerifyCode() {
        // The code is saved as the new code and not the old one, because the number being verified
        // is the new cell.
        model.setNewCode(view.getCode());
        String cell = model.getNewCell();
        String code = model.getNewCode();

        view.showLoading(null);
        VerifyCodeParam verifyCodeParam = new VerifyCodeParam(context, model.getSceneNum())
                .setCell(cell)
                .setCode(code);
        LoginModel.getNet(context).verifyCode(verifyCodeParam, new RpcService.Callback<VerifyCodeResponse>() {
            @Override
            public void onSuccess(VerifyCodeResponse response) {
                handleResponse(response);
            }

            public void handleResponse(VerifyCodeResponse response) {
                view.hideLoading();
                if (response == null) {
                    // A null reply shows the error but does not cancel, unlike the errno branch
                    // below.
                    view.showError(R.string.login_unify_net_error);
                    return;
                }
                if (response.errno != 0) {
                    view.showError(TextUtils.isEmpty(response.error) ? context.getString(R.string.login_unify_net_error) : response.error);
                    view.onCancel();
                } else {
                    // The access_token is kept in the model so later steps can read it as the
                    // verify-code key.
                    model.setVerifyCodeKey(response.access_token);
                    view.onFlowFinish(Activity.RESULT_OK);
                }
            }

            @Override
            public void onFailure(IOException e) {
                view.hideLoading();
                view.showError(R.string.login_unify_net_error);
                e.printStackTrace();
            }
        });
    }

    @Override
    public List<ChoiceItem> getChoices() {
        // The list is built once and then cached in choices, so later changes to voice support do
        // not affect it. When voice is not supported the list is empty. For example, with voice
        // supported it holds one item with id 1 and the voice label.
        if (choices == null) {
            choices = new ArrayList<>();
            if (model.isVoiceSupport()) {
                choices.add(new ChoiceItem(1, context.getString(R.string.login_unify_choice_voice)));
            }
        }
        return choices;
    }

    @Override
    public String getNewCell() {
        return model.getNewCell();
    }
    @Override
    public int getNewCodeType() {
        return model.getNewCodeType();
    }

    @Override
    public void setNewCodeType(int codeType) {
        model.setNewCodeType(codeType);
    }
}
