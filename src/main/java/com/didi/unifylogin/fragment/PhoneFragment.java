/*
 * Asks the user to confirm their current phone before a change, prefilled from the messenger when
 * it holds a cell. The next button calls lookUpIdentity on a GetIdentityPresenter. getPhone
 * supplies the entered number in normalized form. A PhoneTextWatcher tied to the next button
 * watches the input. Subclasses can swap the presenter through createPresenter.
 */
package com.didi.unifylogin.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.NicknameView;
import com.didi.unifylogin.presenter.GetIdentityPresenter;
import com.didi.unifylogin.presenter.view.ContentView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LogUtil;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.phone.PhoneTextWatcher;
import com.didi.unifylogin.utils.phone.PhoneUtils;

public  class PhoneFragment extends AbsLoginBaseFragment implements NicknameView {

    protected EditText phoneEdit;
    protected Button nextButton;
    protected TextView otherWayView;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return (LoginBasePresenter) createPresenter();
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_phone, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        otherWayView = (TextView) view.findViewById(R.id.tv_other_way);
        // The other-way link is hidden at inflate time, and this class never sets a listener on
        // it.
        otherWayView.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText(context.getString(R.string.login_unify_confirm_old_cell_title));
        setSubTitleText(context.getString(R.string.login_unify_confirm_old_cell_sub_title));
        setTitleBarVisible(true);
        // When the messenger has no cell, the field stays empty.
        if(!TextUtils.isEmpty(messenger.getCell())) {
            phoneEdit.setText(messenger.getCell());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the same text again makes attached text watchers run, so the PhoneTextWatcher
        // sees the current value after each resume. The cursor then moves to the end of the text.
        phoneEdit.setText(phoneEdit.getText());
        phoneEdit.setSelection(phoneEdit.getText().length());
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log(tag + " nextBtn click");
                ((ContentView) presenter).lookUpIdentity();
                new EventTracker("tone_p_x_login_confm_ck").send();
            }
        });
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(nextButton));
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CONFIRM_PHONE;
    }

    @Override
    public String getPhone() {
        if (phoneEdit != null) {
            // Returns the normalized form of the typed text rather than the displayed form, and
            // null only before inflateView.
            return PhoneUtils.normalizePhone(phoneEdit.getText().toString());
        }
        return null;
    }

    /**
     * Overridable factory. The result must also be a LoginBasePresenter, because onCreatePresenter
     * casts it.
     */
    protected ContentView createPresenter() {
        return new GetIdentityPresenter(this, context);
    }
}
