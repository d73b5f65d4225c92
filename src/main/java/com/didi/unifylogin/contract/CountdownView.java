package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

/**
 * 带有倒计时的视图
 */
public interface CountdownView extends ILoginBaseView {

    void startTimer();

    void resetTimer();

    /**
     * The total is an int while seconds is a long, so pass them in that order.
     */
    void onTimerTick(int total, long seconds);

}
