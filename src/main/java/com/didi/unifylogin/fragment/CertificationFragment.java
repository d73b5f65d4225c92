/*
 * Collects name, last name and ID number for a certification step and hands them to a presenter
 * picked by scene. The forgot-password scene uses ForgetPasswordIdPresenter, and every other scene
 * uses SignInByCodePresenter. When the next button calls submitIdInfo, the presenter can read the
 * input back through the AccountInfoView getters. One InputWatcher per field keeps the button
 * enabled only while every visible field has text. initData hides the last-name field for one
 * country, and the watcher then skips it.
 */
package com.didi.unifylogin.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.country.CountryManager;
import com.didi.unifylogin.contract.AccountInfoView;
import com.didi.unifylogin.presenter.ForgetPasswordIdPresenter;
import com.didi.unifylogin.presenter.SignInByCodePresenter;
import com.didi.unifylogin.presenter.view.SubmitView;
import com.didi.unifylogin.utils.EventTracker;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

public class CertificationFragment extends AbsLoginBaseFragment implements  AccountInfoView {
    EditText nameEdit;
    EditText lastNameEdit;
    EditText idNumEdit;
    TextView lastNameHint;
    TextView nameHint;
    TextView certificationNumHint;
    LoginNextButton nextButton;

    /**
     * Runs after each edit in any of the three fields and rechecks all of them, not just the one
     * that changed.
     */
    class InputWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // A field that is not VISIBLE counts as filled. Example: with last name GONE, name
            // "Li" and ID "1" enable the button, and clearing the ID disables it again.
            boolean enable = nameEdit.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(nameEdit.getText());
            if (lastNameEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(lastNameEdit.getText())) {
                enable = false;
            }
            if(idNumEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(idNumEdit.getText())) {
                enable = false;
            }
            nextButton.setEnabled(enable);
        }
    }

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        // The SubmitView from createPresenter is cast to LoginBasePresenter, which throws if the
        // chosen presenter is not also one.
        return (LoginBasePresenter) createPresenter();
    }

    /**
     * The forget-password scene checks the ID through its own presenter. Every other scene signs
     * in by code. Both must implement SubmitView for the submit cast.
     */
    protected SubmitView createPresenter() {
        switch (messenger.getScene()) {
            case SCENE_FORGETPWD:
                return new ForgetPasswordIdPresenter(this, context);
            default:
                return new SignInByCodePresenter(this, context);
        }
    }


    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_certification, container, false);
        // subTitleView is inherited from the base fragment rather than declared here, and it is
        // bound from this layout.
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        lastNameEdit = (EditText) view.findViewById(R.id.et_last_name);
        idNumEdit = (EditText) view.findViewById(R.id.et_id_num);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        lastNameHint = (TextView) view.findViewById(R.id.tv_last_name_hint);
        nameHint = (TextView) view.findViewById(R.id.tv_name_hint);
        certificationNumHint = (TextView) view.findViewById(R.id.tv_certification_num_hint);
        return view;
    }

    @Override
    public void initListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SubmitView) presenter).submitIdInfo();
                new EventTracker("tone_p_x_login_confm_ck").send();
            }
        });

        // Each field gets its own watcher instance. No check runs until a field is first edited,
        // so the button's starting state is not set by this class.
        lastNameEdit.addTextChangedListener(new InputWatcher());
        nameEdit.addTextChangedListener(new InputWatcher());
        idNumEdit.addTextChangedListener(new InputWatcher());
    }

    @Override
    protected void initData() {
        super.initData();
        // When the messenger holds no credential, the certification hint keeps its layout text.
        if (!TextUtils.isEmpty(messenger.getCredential())) {
            certificationNumHint.setText(messenger.getCredential());
        }

        // When the current country id is 156, the last-name field and its hint are set GONE and
        // the name hint is replaced. Because the field is then GONE, InputWatcher no longer
        // requires it, while getLastName still returns its untouched text.
        if (CountryManager.getInstance().getCurrentCountry().country_id == 156) {
            lastNameEdit.setVisibility(View.GONE);
            lastNameHint.setVisibility(View.GONE);
            nameHint.setText(getText(R.string.login_unify_certification_name_hint));
        }
    }

    @Override
    protected void setupScrollView(ScrollView scrollView) {

    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CERTIFICATION;
    }

    @Override
    public String getName() {
        // Each getter trims surrounding whitespace and returns null only while its view is
        // unbound.
        if (nameEdit != null) {
            return nameEdit.getText().toString().trim();
        }
        return null;
    }

    @Override
    public String getLastName() {
        if (lastNameEdit != null) {
            return lastNameEdit.getText().toString().trim();
        }
        return null;
    }

    @Override
    public String getIdNum() {
        if (idNumEdit != null) {
            return idNumEdit.getText().toString().trim();
        }
        return null;
    }
}
