package com.didi.unifylogin.base.contract;

/**
 * What a page asks of its presenter; each presenter-side interface extends it.
 */
public interface BaseView {
}
