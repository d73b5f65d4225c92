/*
 * Shows an account-deletion page with the user's formatted phone in the subtitle, a list of what
 * deletion removes, and a confirm dialog before the final step. The fragment builds a
 * DeleteAccountPresenter and talks to it through LoginFlowView. The next button calls
 * deleteAccount. The presenter then drives the page back through the DeleteAccountView methods,
 * which fill the list, open the dialog, or write errors and warnings. Confirming in the dialog
 * calls confirmDeletion, so deletion takes two user steps. Back navigation is turned off for this
 * page.
 */
package com.didi.unifylogin.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.sdk.util.TextUtil;
import com.didi.sdk.view.dialog.AlertController;
import com.didi.sdk.view.dialog.AlertDialogFragment;
import com.didi.unifylogin.base.net.pojo.entity.PromptContent;
import com.didi.unifylogin.base.net.pojo.response.DeleteAccountResponse;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.adapter.PromptAdapter;
import com.didi.unifylogin.contract.DeleteAccountView;
import com.didi.unifylogin.presenter.DeleteAccountPresenter;
import com.didi.unifylogin.presenter.view.LoginFlowView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.phone.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

public class CancelFragment extends AbsLoginBaseFragment implements DeleteAccountView {

    protected ListView contentList;
    protected PromptAdapter adapter;
    protected Button nextButton;
    protected TextView cancelSubTitleView;
    protected TextView warnView;


    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // The presenter comes from createPresenter, so a subclass can swap it by overriding that
        // method. The cast throws ClassCastException at creation if the returned object is not
        // also a LoginBasePresenter.
        return (LoginBasePresenter) createPresenter();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_cancel, container, false);
        contentList = (ListView) view.findViewById(R.id.ls_des);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        cancelSubTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        warnView = (TextView) view.findViewById(R.id.tv_warn);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // When the messenger has no cell, the subtitle keeps its layout text. Otherwise the
        // formatted number fills the string's format argument.
        if (!TextUtil.isEmpty(messenger.getCell())) {
            cancelSubTitleView.setText(getActivity().getString(R.string.login_unify_str_cancel_account_sub_title, PhoneUtils.formatPhone(messenger.getCell())));
        }
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginFlowView) presenter).deleteAccount();
                new EventTracker("tone_p_x_login_confm_ck").send();
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CANCEL;
    }

    /**
     * Overridable factory. Whatever it returns must implement LoginFlowView and extend
     * LoginBasePresenter, because onCreatePresenter and both click handlers cast to those types.
     */
    protected LoginFlowView createPresenter() {
        return new DeleteAccountPresenter(this, context);
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    @Override
    public void showDeleteContents(List<DeleteAccountResponse.DeleteContent> contents) {
        // A null or empty list returns early and leaves any earlier adapter and rows in place
        // instead of clearing them.
        if (contents == null || contents.size() <= 0)
            return;
        List<PromptContent> promptContents = new ArrayList<>();
        for (DeleteAccountResponse.DeleteContent deleteContent : contents) {
            // Each deletion item is copied field by field (type, tag, message) into a
            // PromptContent, so the shared PromptAdapter can render it.
            promptContents.add(new PromptContent().setType(deleteContent.getType()).setTag(deleteContent.getTag()).setMsg(deleteContent.getMsg()));
        }
        // Each non-empty call replaces any earlier adapter, so repeated calls show only the latest
        // list.
        adapter = new PromptAdapter(context, promptContents);
        contentList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showConfirmDialog() {
        // The dialog can be cancelled. The negative button only dismisses it. The positive button
        // dismisses it and then calls confirmDeletion on the presenter. No fragment tag is passed
        // to show.
        new AlertDialogFragment.Builder(getActivity()).useDefaultStyle().setIcon(AlertController.IconType.INFO).setMessage(getString(R.string.login_unify_str_confirm_cancel))
                .setCancelable(true).setNegativeButton(getString(R.string.login_unify_str_cancel_btn), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }).setPositiveButton(getString(R.string.login_unify_str_dialog_delete_btn), new AlertDialogFragment.OnClickListener() {
            @Override
            public void onClick(AlertDialogFragment dialog, View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ((LoginFlowView) presenter).confirmDeletion();
            }
        }).create().show(getFragmentManager(), null);
    }

    @Override
    public void showError(String error) {
        // Errors are written into the next button's label, not into a separate view. The null
        // check covers a call that arrives before inflateView has bound the button.
        if (nextButton != null)
            nextButton.setText(error);
    }

    @Override
    public void showToast(String toast) {
        // Toast text goes into the warning text view rather than a system toast, and is dropped if
        // the view is not bound yet.
        if (warnView != null)
            warnView.setText(toast);
    }

}
