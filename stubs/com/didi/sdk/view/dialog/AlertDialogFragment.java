// Stand-in for the maker's alert dialog fragment: a support DialogFragment showing a platform
// AlertDialog with an icon, a message and up to two buttons. A button click goes to its listener,
// which dismisses the dialog itself if it wants to.
package com.didi.sdk.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class AlertDialogFragment extends DialogFragment {

    public interface OnClickListener {
        void onClick(AlertDialogFragment dialog, View view);
    }

    private boolean defaultStyle;
    private AlertController.IconType icon;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = defaultStyle
                ? new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                : new AlertDialog.Builder(getActivity());
        if (icon != null) {
            builder.setIcon(icon.iconRes);
        }
        builder.setMessage(message);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        return builder.create();
    }

    /** The dialog is shown by now, so its buttons exist; a click no longer dismisses by itself. */
    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            bind(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
            bind(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
        }
    }

    private void bind(View button, final OnClickListener listener) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AlertDialogFragment.this, v);
                } else {
                    dismiss();
                }
            }
        });
    }

    public static class Builder {

        private final AlertDialogFragment fragment = new AlertDialogFragment();

        /** The dialog is made with the activity the fragment is shown in. */
        public Builder(Activity activity) {
        }

        public Builder useDefaultStyle() {
            fragment.defaultStyle = true;
            return this;
        }

        public Builder setIcon(AlertController.IconType icon) {
            fragment.icon = icon;
            return this;
        }

        public Builder setMessage(String message) {
            fragment.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            fragment.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            fragment.positiveText = text;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            fragment.negativeText = text;
            fragment.negativeListener = listener;
            return this;
        }

        public AlertDialogFragment create() {
            return fragment;
        }
    }
}
