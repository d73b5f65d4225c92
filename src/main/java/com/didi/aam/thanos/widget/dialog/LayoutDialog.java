/*
 * Shows any layout as a title-less dialog whose two buttons the caller sets up by chained setters.
 * The constructor looks up first_button and second_button once. Each setter changes one button and
 * returns the dialog, e.g. new LayoutDialog(ctx,
 * id).setFirstText("OK").setFirstClickListener(l).show().
 */
package com.didi.aam.thanos.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.didi.aam.R;

/**
 * A dialog showing the given layout, whose two buttons (first_button, second_button) take their
 * texts, colours and click listeners from the caller.
 */
public class LayoutDialog extends Dialog {

    private final TextView firstButton;
    private final TextView secondButton;

    public LayoutDialog(Context context, @LayoutRes int layoutId) {
        super(context);
        // The title feature must be requested before setContentView, because Android rejects the
        // request afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        // The layout must contain both ids as TextViews: a missing id leaves the field null for
        // the setters, and another view type fails this cast.
        firstButton = (TextView) findViewById(R.id.first_button);
        secondButton = (TextView) findViewById(R.id.second_button);
    }

    public LayoutDialog setFirstText(String text) {
        firstButton.setText(text);
        return this;
    }

    public LayoutDialog setFirstTextColor(int color) {
        firstButton.setTextColor(color);
        return this;
    }

    public LayoutDialog setSecondText(String text) {
        secondButton.setText(text);
        return this;
    }

    public LayoutDialog setSecondTextColor(int color) {
        secondButton.setTextColor(color);
        return this;
    }

    public LayoutDialog setFirstClickListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
        return this;
    }

    public LayoutDialog setSecondClickListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
        return this;
    }
}
