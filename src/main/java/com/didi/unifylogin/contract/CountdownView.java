package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

/**
 * 带有倒计时的视图
 */
public interface CountdownView extends ILoginBaseView {

    void startTimer();

    void resetTimer();

    /**
     * The email's status, and when its last activation mail went out (ms).
     */
    void showEmailInfo(int status, long activationTime);

}
