/*
 * Shows messages through one reused Toast whose view is inflated from ui_toast. The constructor
 * builds the toast and keeps its message TextView. Every show method writes the text into that
 * view, sets the duration, then shows. Because the same Toast is shared, settings such as gravity
 * carry over from one call to the next.
 */
package com.didi.aam.common.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.aam.R;

public class ToastHelper {

    private Context context;
    private Toast toast;
    private TextView messageView;

    public ToastHelper(Context context) {
        this.context = context;
        // The empty text only creates the Toast; the custom view set below replaces its default
        // layout.
        toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.ui_toast, null);
        messageView = (TextView) toastView.findViewById(R.id.message);
        toast.setView(toastView);
    }

    /**
     * 短时间提示
     *
     * @param message
     *            消息内容
     */
    public void showShort(CharSequence message) {
        setMessage(message);
        showWithDuration(Toast.LENGTH_SHORT);
    }


    /**
     * cancel Toast
     */
    public void cancel() {
        toast.cancel();
    }

    private void setMessage(CharSequence message) {
        // If the layout has no view with id message, findViewById returns null and the text is
        // dropped, so the toast shows without it.
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    private void showWithDuration(int duration) {
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 长时间提示
     *
     * @param message
     *            消息内容
     */
    public void showLong(CharSequence message) {
        setMessage(message);
        showWithDuration(Toast.LENGTH_LONG);
    }


    /**
     * 显示提示消息
     *
     * @param message
     *            消息内容
     * @param duration
     *            时间
     */
    public void show(CharSequence message, int duration) {
        setMessage(message);
        showWithDuration(duration);
    }

    /**
     * 显示Toast，手动设置位置
     */
    public void showWithGravity(String message, int duration, int gravity) {
        // Gravity is set on the shared toast and never reset, so later showShort or showLong calls
        // keep this position; both offsets are always zero.
        toast.setGravity(gravity, 0, 0);
        show(message, duration);
    }
}
