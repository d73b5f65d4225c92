package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.ToastHelper;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.LoginScene;
import com.didi.unifylogin.base.net.pojo.request.SetCellParam;
import com.didi.unifylogin.base.net.pojo.response.SetCellResponse;
import com.didi.unifylogin.contract.SettingView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.callback.BaseCallback;

/**
 * The code sent to the new cell. Changing the phone keeps it and asks for the old cell's code
 * next (SetCellCodePresenter); retrieving an account, whose old cell is lost, moves the account to
 * the new cell at once and goes back to the phone page to log in with it.
 */
public class NewCodePresenter extends BasePresenter {

    public NewCodePresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submit() {
        model.setNewCode(view.getCode()).setNewCodeType(model.getCodeType());
        if (model.getScene() != LoginScene.SCENE_RETRIEVE) {
            transform(LoginState.STATE_CODE);
            return;
        }
        view.showLoading(null);
        SetCellParam param = new SetCellParam(context, getScene())
                .setCell(model.getCell())
                .setNewCell(model.getNewCell())
                .setNewCode(model.getNewCode())
                .setNewCodeType(model.getNewCodeType());
        LoginModel.getNet(context).setCell(param, new BaseCallback<SetCellResponse>(view) {
            @Override
            protected boolean handleResponse(SetCellResponse response) {
                if (response.errno != 0) {
                    view.onCancel();
                    return false;
                }
                LoginStore.getInstance().setCell(model.getNewCell());
                model.setCell(model.getNewCell());
                ToastHelper.showResToast(context, R.string.login_unify_retrieve_success);
                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return true;
            }
        });
    }
}
