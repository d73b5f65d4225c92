package com.didi.unifylogin.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.didi.unifylogin.base.net.pojo.entity.PromptPageData;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.contract.LoginBaseView;
import com.didi.unifylogin.presenter.CertificationPresenter;
import com.didi.unifylogin.presenter.view.HintView;
import com.didi.unifylogin.utils.IdentityUtil;
import com.didi.unifylogin.utils.LoginState;

/**
 * Why the phone cannot be changed, as the server tells it. When it names an identity check, the
 * button opens it, and a passed check goes on to the new cell's code; otherwise the button ends
 * the flow.
 */
public class SetCellErrorFragment extends PromptFragment implements LoginBaseView {

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new CertificationPresenter(this, context);
    }

    @Override
    protected void initData() {
        super.initData();
        messenger.setNextState(LoginState.STATE_NEW_CODE);
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptPageData data = messenger.getPromptPageData();
                if (data != null && !TextUtils.isEmpty(data.getUrl())) {
                    ((HintView) presenter).openCertification(data.getUrl());
                } else {
                    onFlowFinish(Activity.RESULT_CANCELED);
                }
            }
        });
    }

    /** Back from the identity check, its result is asked for. */
    @Override
    public void onResume() {
        super.onResume();
        if (IdentityUtil.isIdentityBack()) {
            ((HintView) presenter).checkIdentityStatus();
        }
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_SETCELL_ERROR;
    }
}
