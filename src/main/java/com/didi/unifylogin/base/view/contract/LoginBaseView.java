/*
 * A name for the full login page view, adding nothing to ILoginBaseView.
 */
package com.didi.unifylogin.base.view.contract;

import com.didi.unifylogin.base.view.ability.ILoginBaseView;

public interface LoginBaseView extends ILoginBaseView {
}
