/*
 * Captcha page: the presenter supplies a picture through showCaptcha, the user types the answer,
 * and the next button sends it to the presenter's verify. The button stays disabled until the
 * trimmed field has text, and a tap on the picture asks the presenter for a new one.
 */
package com.didi.unifylogin.fragment;

import android.graphics.BitmapFactory;
import android.text.Editable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.didi.one.unifylogin.login.R;
import com.didi.unifylogin.base.presenter.LoginBasePresenter;
import com.didi.unifylogin.base.view.AbsLoginBaseFragment;
import com.didi.unifylogin.presenter.CaptchaPresenter;
import com.didi.unifylogin.utils.LoginState;
import com.didi.unifylogin.utils.customview.LoginNextButton;
import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

/**
 * The picture captcha the server asks for before another password try; a tap on the picture
 * brings a new one.
 */
public class CaptchaFragment extends AbsLoginBaseFragment {
    ImageView captchaView;
    EditText captchaEdit;
    LoginNextButton nextButton;

    @Override
    protected LoginBasePresenter onCreatePresenter() {
        return new CaptchaPresenter(this, context);
    }

    /**
     * The presenter field holds the CaptchaPresenter built in onCreatePresenter, so this cast
     * holds.
     */
    private CaptchaPresenter captcha() {
        return (CaptchaPresenter) presenter;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.login_unify_fragment_captcha, container, false);
        captchaView = (ImageView) view.findViewById(R.id.iv_captcha);
        captchaEdit = (EditText) view.findViewById(R.id.et_captcha);
        nextButton = (LoginNextButton) view.findViewById(R.id.btn_next);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Disabled at start because the field is empty; the text watcher enables it.
        nextButton.setEnabled(false);
    }

    @Override
    public void initListener() {
        captchaEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Spaces alone do not count: a field holding only spaces trims to length 0 and
                // keeps the button disabled.
                nextButton.setEnabled(s.toString().trim().length() > 0);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is sent trimmed, so leading and trailing spaces never reach the
                // presenter.
                captcha().verify(captchaEdit.getText().toString().trim());
            }
        });
        captchaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captcha().refresh();
            }
        });
    }

    /** Shows a new picture (a Base64 PNG); the field is emptied for it. */
    public void showCaptcha(String image) {
        // A string that is not valid Base64 makes decode throw IllegalArgumentException, and bytes
        // that are not an image give a null bitmap, which clears the picture.
        byte[] png = Base64.decode(image, Base64.DEFAULT);
        captchaView.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
        // Emptying the field also fires the watcher, which disables the button until a new answer
        // is typed.
        captchaEdit.setText("");
    }

    @Override
    public LoginState getNowState() {
        return LoginState.STATE_CAPTCHA;
    }
}
