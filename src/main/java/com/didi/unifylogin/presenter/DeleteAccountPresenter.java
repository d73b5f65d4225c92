/*
 * Drives the account-deletion screen. On init it shows a list of warning texts, taking tips cached
 * by CellStateHelper when there are any and otherwise up to five built-in strings. deleteAccount
 * sends a delete request with the stored token and the cell. The reply's errno picks the outcome:
 * 41000 asks the view for a confirmation dialog, 41006 with tips replaces the shown list and
 * blocks later requests, and anything else shows an error. confirmDeletion moves the flow to the
 * code step without calling the server. Loading is shown before the request and hidden first thing
 * in both callbacks.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.unifylogin.base.model.LoginModel;
import com.didi.unifylogin.base.net.pojo.request.DeleteAccountParam;
import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse;
import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse.DeleteContent;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.config.CellStateHelper;
import com.didi.unifylogin.presenter.view.LoginFlowView;
import com.didi.unifylogin.store.LoginStore;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.contract.DeleteAccountView;
import com.didichuxing.foundation.rpc.RpcClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 注销账户
 *
 */
public class DeleteAccountPresenter extends LoginBasePresenter<DeleteAccountView> implements LoginFlowView {
    /**
     * The texts the view is showing. Both init and a 41006 reply that carries tips replace the
     * whole list.
     */
    List<DeleteContent> deleteContents;
    /**
     * Set after a 41006 reply with tips. Nothing in this class clears it, so from then on
     * deleteAccount never sends the request again.
     */
    boolean errorShown = false;

    public DeleteAccountPresenter(@NonNull DeleteAccountView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void init() {
        super.init();
        // A cached list whose entries are all empty still gives an empty, non-null list, so in
        // that case the defaults are not used and the view gets no entries.
        deleteContents = loadCachedContents();
        if (deleteContents == null) {
            deleteContents = defaultDeleteContents();
        }
        view.showDeleteContents(deleteContents);
    }

    /**
     * Builds up to five entries from string resources. addContent drops any resource string that
     * is empty.
     */
    private List<DeleteContent> defaultDeleteContents() {
        List<DeleteContent> list = new ArrayList<>();
        addContent(list, context.getString(R.string.login_unify_str_cancel_account_warning_des1));
        addContent(list, context.getString(R.string.login_unify_str_cancel_account_warning_des2));
        addContent(list, context.getString(R.string.login_unify_str_cancel_account_warning_des3));
        addContent(list, context.getString(R.string.login_unify_str_cancel_account_warning_des4));
        addContent(list, context.getString(R.string.login_unify_str_cancel_account_warning_des5));
        return list;
    }

    /**
     * Returns null when CellStateHelper gives null or an empty list, which tells init to use the
     * defaults. Otherwise each non-empty string becomes a DeleteContent.
     */
    private List<DeleteContent> loadCachedContents() {
        List<String> list = CellStateHelper.getDeleteAccountTips();
        if (list != null && list.size() > 0) {
            List<DeleteContent> contents = new ArrayList<>();
            for (String content:list) {
                addContent(contents, content);
            }
            return contents;
        }
        return null;
    }

    /**
     * Only non-empty text is appended, so blank strings never enter the list through this path.
     */
    private void addContent(List<DeleteContent> contents, String content) {
        if (!TextUtil.isEmpty(content)) {
            contents.add(new DeleteAccountResponse.DeleteContent().setText(content));
        }
    }

    @Override
    public void confirmDeletion() {
        // Makes no server call. It only moves the flow to the verification code state.
        navigateTo(LoginState.STATE_CODE);
    }

    @Override
    public void deleteAccount() {
        if (errorShown) {
            // After a 41006 reply with tips, the view gets error code 0 instead of a new request
            // being sent.
            view.showErrorCode(0);
            return;
        }

        view.showLoading(null);
        // The token comes from the shared LoginStore, and the cell comes from the login info
        // gathered earlier in the flow.
        DeleteAccountParam param = new DeleteAccountParam(context, getScene())
                .setToken(LoginStore.getInstance().getToken())
                .setCell(loginInfo.getCell());
        LoginModel.getNet(context).deleteAccount(param, new RpcClient.Callback<DeleteAccountResponse>() {

            @Override
            public void onSuccess(DeleteAccountResponse response) {
                view.hideLoading();
                // A null body is handled like a network failure.
                if (response == null) {
                    view.showErrorMessage(R.string.login_unify_net_error);
                    return;
                }
                if (response.errno == 41000) {
                    view.showConfirmDialog();
                } else if (41006 == response.errno) {
                    // A 41006 reply without tips falls back to the generic network error and
                    // leaves errorShown false, so a retry still sends the request.
                    if (response.getDeleteContents() != null) {
                        deleteContents = response.getDeleteContents();
                        view.showDeleteContents(deleteContents);
                        view.showError(context.getString(R.string.login_unify_str_know_btn));
                        view.showToast(context.getString(R.string.login_unify_str_cancel_account_error_warning));
                        errorShown = true;
                    } else {
                        view.showErrorMessage(R.string.login_unify_net_error);
                    }
                } else {
                    // The server's text is shown when present. An empty error field falls back to
                    // the generic message.
                    view.showErrorMessage(
                            TextUtil.isEmpty(response.error) ? context.getString(R.string.login_unify_net_error) : response.error);
                }
            }

            @Override
            public void onFailure(IOException e) {
                view.hideLoading();
                view.showErrorMessage(R.string.login_unify_net_error);
                e.printStackTrace();
            }
        });
    }
}
