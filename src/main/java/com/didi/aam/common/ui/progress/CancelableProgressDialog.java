/*
 * Title-less loading dialog whose message, divider and cancel button are shown or hidden by flags.
 * Dialog runs onCreate once, during the first show(), so initViews reads the flags that
 * showLoading sets just before that call; later calls reuse the views already inflated.
 */
package com.didi.aam.common.ui.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.didi.aam.R;

public class CancelableProgressDialog extends Dialog {

    public CancelableProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private View cancelButton;
    private TextView messageText;
    private View dividerView;
    /**
     * These default to false and matter only the first time the content is built, since initViews
     * runs once.
     */
    private boolean showCancel, showDivider, showMessage;

    private void initViews() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.ui_progress_with_cancel, null);
        cancelButton = layout.findViewById(R.id.cancel);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        messageText = (TextView) layout.findViewById(R.id.loading_text);
        messageText.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        dividerView = layout.findViewById(R.id.divider);
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        setContentView(layout);
    }

    /**
     * The flags are set before show() so the first build hides the divider and cancel button; on
     * later calls the views already exist, so they are hidden directly after show(). An empty
     * message leaves the layout's text, or the previous message, in place.
     */
    public void showLoading(boolean cancelable, String message) {
        setCancelable(cancelable);
        // The window feature can be asked for only before the first show sets the content.
        if (messageText == null) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        showCancel = false;
        showDivider = false;
        showMessage = true;
        show();
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        dividerView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }
}
