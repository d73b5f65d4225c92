/*
 * Bottom-anchored dialog with a single NumberPicker taken from its layout, showing one row per
 * string passed to setData. Rows are 1-based, so callers pass row numbers to setSelected. Scrolls
 * go straight to the listener given to the constructor. Confirm and cancel both dismiss the dialog
 * and then call the button listener.
 */
package com.didi.thanos.weex.extend.module.picker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.didi.thanos.core_sdk.R;

public class PickerSingleDialog extends PickerBaseDialog {

    /**
     * Has no initializer, and that matters: init() assigns it during super(), and an initializer
     * would run afterward and overwrite it.
     */
    private NumberPicker mNumberPicker;

    public PickerSingleDialog(@NonNull Context context, NumberPicker.OnValueChangeListener listener) {
        super(context);
        // init() has already run, so the wheel exists unless the layout lacks it, and the listener
        // is attached to the wheel directly.
        if (mNumberPicker != null) {
            mNumberPicker.setOnValueChangedListener(listener);
        }
    }


    @Override
    protected void init() {
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_thanos_picker_single, null));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_picker_anim);
        }
        setCancelable(false);
        // 滚轮控件
        mNumberPicker = findViewById(R.id.number_picker);
        // 取消按钮
        mTvCancel = findViewById(R.id.tv_cancel);
        // 完成按钮
        mTvConfirm = findViewById(R.id.tv_confirm);
        // 标题头部
        mTvTitle = findViewById(R.id.tv_title);
        // 都进行监听
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void setTextColor(int textColor) {
        // Applies the color to the wheel at once, so it can be called before or after setData.
        this.mTextColor = textColor;
        setNumberPickerTextColor(mNumberPicker, mTextColor);
    }

    /**
     * Sets the displayed values before the range, then resets to row 1; three strings give rows 1
     * to 3. The divider uses the color and height stored before this call.
     */
    public void setData(String[] data) {
        mNumberPicker.setDisplayedValues(data);
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(data.length);
        mNumberPicker.setValue(1);
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setNumberPickerDividerColor(mNumberPicker, mDividerColor, mDividerHeight);
    }

    /**
     * Takes a 1-based row, not an index, and setValue fires no change listener.
     */
    public void setSelected(int selected) {
        mNumberPicker.setValue(selected);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            this.dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onCancel(v);
            }
        } else if (id == R.id.tv_confirm) {
            this.dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onConfirm(v);
            }
        }
    }
}
