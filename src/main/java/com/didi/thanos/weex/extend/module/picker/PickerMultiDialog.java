/*
 * Bottom-anchored dialog with one NumberPicker per column; setData builds the wheels at runtime
 * inside the layout's container. Every wheel reports its scrolls to this dialog, which passes them
 * on to the listener given to the constructor, and each wheel's tag carries its column index. Rows
 * are 1-based, so setSelected adds one to each 0-based index. Confirm and cancel both dismiss the
 * dialog before calling the button listener.
 */
package com.didi.thanos.weex.extend.module.picker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.didi.thanos.core_sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PickerMultiDialog extends PickerBaseDialog implements NumberPicker.OnValueChangeListener{

    private NumberPicker.OnValueChangeListener mOnValueChangeListener;
    private LinearLayout mLlPickerContainer;
    /**
     * This initializer runs after super() has called init(), so init() must not use this list.
     */
    private List<NumberPicker> mNumberPickers = new ArrayList<>();

    public PickerMultiDialog(@NonNull Context context, NumberPicker.OnValueChangeListener listener) {
        super(context);
        this.mOnValueChangeListener = listener;
    }

    @Override
    protected void init() {
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_thanos_picker_multi, null));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window != null) {
            // Copies the existing attributes so only width and height change. The window then
            // spans the full width and sits at the bottom.
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_picker_anim);
        }
        // Back presses and outside taps don't close the dialog, so it closes through the two
        // buttons, and each button reports to the listener.
        setCancelable(false);
        mLlPickerContainer = findViewById(R.id.ll_picker_container);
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
        // Only stored: setData applies it when it builds each wheel.
        this.mTextColor = textColor;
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

    /**
     * Each column gets an equal layout weight; for example, three columns get about 0.333 each.
     * With no columns the division gives infinity, but the loop never runs. The tag is the column
     * index that change listeners read, and the divider and text colors are the ones set before
     * this call.
     */
    public void setData(List<List<String>> multiData) {
        int size = multiData.size();
        float weight = 1.0f / size;
        for (int i = 0; i < size; i++) {
            List<String> strings = multiData.get(i);
            String[] dataList = strings.toArray(new String[strings.size()]);
            NumberPicker numberPicker = new NumberPicker(getContext());
            numberPicker.setTag(i);
            numberPicker.setDisplayedValues(dataList);
            numberPicker.setMinValue(1);
            numberPicker.setMaxValue(dataList.length);
            numberPicker.setValue(1);
            // Keeps the inner edit text from taking focus, so rows are chosen by scrolling rather
            // than typing.
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setOnValueChangedListener(this);
            setNumberPickerDividerColor(numberPicker, mDividerColor, mDividerHeight);
            setNumberPickerTextColor(numberPicker, mTextColor);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = weight;
            numberPicker.setLayoutParams(layoutParams);
            mLlPickerContainer.addView(numberPicker);
            mNumberPickers.add(numberPicker);
        }
    }

    /**
     * Skipped entirely when the array length differs from the wheel count, which leaves the wheels
     * where they are. Index 0 becomes row 1, and setValue fires no change listener.
     */
    public void setSelected(int[] selectedMulti) {
        if (mNumberPickers.size() == selectedMulti.length) {
            for (int i = 0; i < mNumberPickers.size(); i++) {
                mNumberPickers.get(i).setValue(selectedMulti[i] + 1);
            }
        }
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
        mOnValueChangeListener.onValueChange(numberPicker, oldValue, newValue);
    }
}
