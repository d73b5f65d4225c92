package com.didi.unifylogin.utils.phone;

import android.text.Editable;
import android.view.View;

import com.didi.unifylogin.utils.watcher.SimpleTextWatcher;

/**
 * Enables the next button only while the field holds a valid phone number.
 */
public class PhoneTextWatcher extends SimpleTextWatcher {
    private final View nextButton;

    public PhoneTextWatcher(View nextButton) {
        this.nextButton = nextButton;
    }

    @Override
    public void afterTextChanged(Editable s) {
        nextButton.setEnabled(PhoneUtils.isPhoneValid(s.toString()));
    }
}
