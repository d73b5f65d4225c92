/*
 * Declares no methods of its own beyond those of IView.
 */
package com.didi.unifylogin.contract;

import com.didi.unifylogin.base.view.ability.IView;

public interface TipView extends IView {

}
