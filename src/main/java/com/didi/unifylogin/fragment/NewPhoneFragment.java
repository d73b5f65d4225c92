/*
 * Collects a new phone number for a SetCellPresenter, under a subtitle showing the flow's current
 * cell. The next button starts disabled and is handed to a PhoneTextWatcher. A tap calls saveCell
 * on the presenter, cast to CellView, and the presenter reads the number back through getPhone.
 */
package com.didi.unifylogin.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.contract.EmailView;
import com.didi.unifylogin.presenter.SetCellPresenter;
import com.didi.unifylogin.presenter.view.CellView;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.phone.PhoneTextWatcher;
import com.didi.unifylogin.utils.phone.PhoneUtils;

/**
 * The new phone number; the server says whether a code, a take-over or nothing can follow.
 */
public class NewPhoneFragment extends AbsLoginBaseFragment implements EmailView {
    EditText phoneEdit;
    LoginNextButton nextButton;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // Each click casts this presenter to CellView, so SetCellPresenter has to implement it or
        // the tap throws ClassCastException.
        return new SetCellPresenter(this, context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_new_phone, container, false);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The current cell comes from the flow's messenger and goes through PhoneUtils.formatPhone
        // before it is put into the subtitle string.
        setSubTitleText(getString(R.string.login_unify_current_cell, PhoneUtils.formatPhone(messenger.getCell())));
        nextButton.setEnabled(false);
    }

    @Override
    public void initListener() {
        // The same watcher class as the first login page, given this page's button, so both pages
        // treat typed numbers alike.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(nextButton));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CellView) presenter).saveCell();
            }
        });
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_NEW_PHONE;
    }

    /** The new phone number as typed. */
    @Override
    public String getPhone() {
        // The field text is returned without PhoneUtils.normalizePhone, unlike
        // InputPhoneFragment.getPhone, so separators typed by the user reach the presenter
        // unchanged.
        return phoneEdit.getText().toString();
    }
}
