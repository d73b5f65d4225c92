package com.didi.unifylogin.base.contract;

/**
 * A presenter-side interface of a single action.
 */
public interface BaseSimpleView extends BaseView {
}
