/*
 * Screen contract that reports region, account and password as strings.
 */
package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.IView;

public interface BindInfoView extends IView {

    String getRegion();

    String getAccount();

    String getPassword();

}
