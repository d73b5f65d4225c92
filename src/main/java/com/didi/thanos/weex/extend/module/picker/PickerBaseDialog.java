/*
 * Base for the wheel picker dialogs. It holds the title, confirm and cancel views that a
 * subclass's init() must find, stores divider and text styling, and keeps the button listener that
 * subclasses call from their click handlers. The constructor calls init() right after the Dialog
 * is built, so the views exist before any setter runs. Two static helpers reach private fields of
 * the platform NumberPicker by reflection to restyle its divider and text. If those fields are
 * missing, the change is skipped and the error is only logged.
 */
package com.didi.thanos.weex.extend.module.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;

public abstract class PickerBaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Starts as opaque black. Each subclass decides when the color is applied to its wheels.
     */
    protected int mTextColor = 0xFF000000;// 滚轮字体颜色

    protected TextView mTvCancel; // 取消按钮
    protected TextView mTvConfirm;
    protected TextView mTvTitle;
    protected int mCancelText;
    protected int mCancelTextColor;
    protected int mConfirmText;
    protected int mConfirmTextColor;
    protected int mTitleText;
    protected int mTitleTextColor;
    /**
     * Read only when a wheel is configured, so later changes don't reach wheels that already
     * exist. The height is in pixels.
     */
    protected int mDividerColor = Color.parseColor("#F0F0F0");// 滚轮的分割线颜色
    protected int mDividerHeight = 1;// 滚轮的分割线高度
    OnButtonClickListener mOnButtonClickListener;
    public interface OnButtonClickListener {
        void onConfirm(View view);
        void onCancel(View view);
    }

    /**
     * init() runs here, before any subclass field initializer or constructor body. A subclass's
     * init() therefore must not rely on its own fields, and it must assign mTvTitle, mTvConfirm
     * and mTvCancel, which the setters below dereference.
     */
    public PickerBaseDialog(@NonNull Context context) {
        super(context);
        init();
    }

    protected abstract void init();// 初始化数据

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    public void setDividerColor(int dividerColor) {
        this.mDividerColor = dividerColor;
    }

    public void setDividerHeight(int dividerHeight) {
        this.mDividerHeight = dividerHeight;
    }

    public abstract void setTextColor(int textColor);

    public void setTitle(String textStr) {
        this.mTvTitle.setText(textStr);
    }

    // 设置文字颜色
    public void setTitleColor(int textColor) {
        this.mTitleTextColor = textColor;
    }

    // 确认按钮文字
    public void setConfirm(String textStr) {
        this.mTvConfirm.setText(textStr);
    }

    // 设置确认按钮颜色
    public void setConfirmColor(int textColor) {
        this.mConfirmTextColor = textColor;
        this.mTvConfirm.setTextColor(textColor);
    }

    /**
     * 取消按钮文字
     */
    public void setCancel(String textStr) {
        this.mTvCancel.setText(textStr);
    }

    /**
     * 设置取消按钮颜色
     */
    public void setCancelColor(int textColor) {
        this.mCancelTextColor = textColor;
        this.mTvCancel.setTextColor(textColor);
    }

    /**
     * Scans NumberPicker's declared fields for the private divider drawable, swaps in a plain
     * ColorDrawable, then sets the private divider height, stopping at the first match. If the
     * height field is missing, the new color is kept and the error is only logged.
     */
    protected static void setNumberPickerDividerColor(NumberPicker picker, int color, int height) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pickerField : pickerFields) {
            if (pickerField.getName().equals("mSelectionDivider")) {
                pickerField.setAccessible(true);
                try {
                    pickerField.set(picker, new ColorDrawable(color));
                    Field dividerHeightField = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
                    dividerHeightField.setAccessible(true);
                    dividerHeightField.set(picker, height);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    // 通过反射设置字体的颜色
    protected static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // Colors both the private paint that draws the wheel rows and the EditText that shows the
        // current row, then redraws. Returns true once an EditText child is found and the paint
        // field exists, and false otherwise. The field is looked up on the runtime class, so only
        // a plain NumberPicker matches.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    try {
                        ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
