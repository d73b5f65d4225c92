/*
 * Pairs a button's text with the CommonDialog listener passed to showDialog, which adds it without
 * dismissing the dialog first.
 */
package com.didi.unifylogin.base.view.widget;

import com.didi.sdk.view.dialog.CommonDialog;

/**
 * One button of a page's choice dialog.
 */
public class DialogButton {
    public final String text;
    public final CommonDialog.OnButtonClickListener listener;

    public DialogButton(String text, CommonDialog.OnButtonClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
