/*
 * Screen contract whose one query returns the phone number as a string.
 */
package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface EmailView extends ILoginBaseView {

    String getPhone();

}
