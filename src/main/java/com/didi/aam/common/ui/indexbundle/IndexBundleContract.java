/*
 * Pairs a view that hears whether a download succeeded or failed with an empty presenter type.
 */
package com.didi.aam.common.ui.indexbundle;

import com.didi.aam.core.base.mvp.BaseView;

public interface IndexBundleContract {

    interface View2 extends BaseView {

        void onDownloadSucceeded();

        void onDownloadFailed();
    }

    interface Presenter extends com.didi.aam.core.base.mvp.Presenter {

    }
}
