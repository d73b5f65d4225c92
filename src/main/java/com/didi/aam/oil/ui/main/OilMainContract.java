/*
 * Pairs the main screen's view and presenter; the presenter attaches an OilMainView.
 */
package com.didi.aam.oil.ui.main;

import com.didi.aam.core.base.mvp.BaseView;
import com.didi.aam.core.base.mvp.Presenter;

public interface OilMainContract {

    interface OilMainView extends BaseView {

    }

    interface OilMainPresenter extends Presenter<OilMainView> {


    }
}
