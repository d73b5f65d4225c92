package com.didi.unifylogin.presenter.view;

/**
 * The email page's action (performAction).
 */
public interface EmailSubmitView extends ActionView {
}
