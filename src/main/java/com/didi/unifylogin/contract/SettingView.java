/*
 * Screen contract for index and count display, navigation and confirm callbacks, and reading the
 * code.
 */
package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface SettingView extends ILoginBaseView {

    void showIndex(int index);
    void showCount(int count);

    void onCancel();
    void onConfirm();
    void onRetry();
    void onNext();
    void onPrevious();

    String getCode();
    void onFinish();
}
