/*
 * Presenter for a settings step whose submitCode does nothing, so submitting on this step sends no
 * request and changes no state.
 */
package com.didi.unifylogin.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.didi.unifylogin.contract.SettingView;

public class EmptyStepPresenter extends BasePresenter {
    public EmptyStepPresenter(@NonNull SettingView view, @NonNull Context context) {
        super(view, context);
    }

    @Override
    public void submitCode() {
        // empty, do nothing
    }
}
