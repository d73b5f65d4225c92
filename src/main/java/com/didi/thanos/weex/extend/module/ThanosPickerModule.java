/*
 * Exposes three picker calls to Weex scripts: pick shows a one- or multi-column wheel dialog,
 * while pickDate and pickTime pass the options to Weex's DatePickerImpl. pick first treats items
 * as a list of columns and, if that conversion fails, retries it as one flat column. Styling
 * options are read the same way on both paths and passed to the dialog's setters before show().
 * Wheel scrolls write the chosen 0-based indices into the module's fields, and the confirm handler
 * reads those fields back. Every callback gets a map whose result is success or cancel, and whose
 * data holds the pick or a cancel marker (-1 for wheels, null for date and time).
 */
package com.didi.thanos.weex.extend.module;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.NumberPicker;

import com.didi.thanos.weex.extend.module.picker.PickerBaseDialog;
import com.didi.thanos.weex.extend.module.picker.PickerMultiDialog;
import com.didi.thanos.weex.extend.module.picker.PickerSingleDialog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.pickers.DatePickerImpl;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThanosPickerModule extends WXModule {

    private static final String ERROR = "error";
    /**
     * Keys and values of the map sent through each callback: RESULT maps to SUCCESS or CANCEL, and
     * DATA maps to the picked value.
     */
    private static final String CANCEL = "cancel";
    private static final String RESULT = "result";
    private static final String SUCCESS = "success";
    private static final String DATA = "data";

    /**
     * Option keys read from the script's options map. Colors are strings handed to
     * WXResourceUtils. value holds the time or date for pickTime and pickDate, or the starting
     * per-column indices for pick, and max and min go to pickDate.
     */
    private static final String KEY_CONFIRM_TITLE = "confirmTitle";
    private static final String KEY_CANCEL_TITLE = "cancelTitle";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TITLE_COLOR = "titleColor";
    private static final String KEY_TITLE_BACKGROUND_COLOR = "titleBackgroundColor";
    private static final String KEY_CONFIRM_TITLE_COLOR = "confirmTitleColor";
    private static final String KEY_CANCEL_TITLE_COLOR = "cancelTitleColor";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_INDEX = "index";
    private static final String KEY_SELECTION_COLOR = "selectionColor";
    private static final String KEY_TEXT_COLOR = "textColor";
    private static final String KEY_VALUE = "value";
    private static final String KEY_MAX = "max";
    private static final String KEY_MIN = "min";
    /**
     * Shared by every single-column dialog this module opens: each pick call resets it, wheel
     * scrolls overwrite it, and confirm reports whatever it holds at that moment.
     */
    private int selected;// 当前选中的index 从0开始
    /**
     * Same role for multi-column dialogs: one slot per column, indexed by the wheel's tag and
     * replaced with a new array on each multi-column pick.
     */
    private int[] selectedMulti;// 当前选中的多列下的index值，都从0开始
    private View selectedView;

    /**
     * Example: items [["a","b"],["x","y","z"]] with value [1,2] opens two wheels on "b" and "z",
     * and confirming unchanged sends data [1,2]. Items ["a","b"] fail the row cast and open one
     * wheel, whose start row comes from index.
     */
    @JSMethod
    public void pick(Map<String, Object> options, final JSCallback callback) {
        try {
            // safeConvertRows casts each item to List, so a flat list of strings throws
            // ClassCastException here and falls to the single-column path below. Only failures
            // before performPickMulti reach that path, because performPickMulti catches its own
            // errors.
            List<List<String>> data = safeConvertRows(getOption(options, KEY_ITEMS, new ArrayList<List<String>>()));
            performPickMulti(data, options, callback);
        } catch (Throwable t) {
            t.printStackTrace();
            // Re-reads items as they are. If items is null, is not a list, or holds non-strings,
            // the cast or performPickSingle fails, the error is only logged, and the callback is
            // never invoked.
            try {
                List<String> data = (List<String>) options.get(KEY_ITEMS);
                performPickSingle(data, options, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JSMethod
    public void pickDate(Map<String, Object> options, final JSCallback callback) {
        performPickDate(options, callback);
    }

    @JSMethod
    public void pickTime(Map<String, Object> options, final JSCallback callback) {
        performPickTime(options, callback);
    }

    private List<String> safeConvert(List<?> data) {
        List<String> currentData = new ArrayList<>(data.size());
        for (Object o : data) {
            currentData.add(String.valueOf(o));
        }
        return currentData;
    }

    /**
     * Returns the raw value without a check. T is erased, so a value of the wrong type is not
     * caught here but throws ClassCastException where the caller assigns it. A key mapped to null
     * gets def, the same as an absent key.
     */
    private <T> T getOption(Map<String, Object> options, String key, T def) {
        Object o = options.get(key);
        if (o == null) {
            return def;
        }
        return (T) o;
    }

    /**
     * An absent key gives def. A present value is turned into a string and parsed by
     * WXResourceUtils, with def handed on as its fallback. Every caller here passes 0 as def.
     */
    private int getColor(Map<String, Object> options, String key, int def) {
        Object o = getOption(options, key, null);
        if (o == null) {
            return def;
        } else {
            return WXResourceUtils.getColor(o.toString(), def);
        }
    }

    /**
     * Only casts each element: the inner lists are added by reference and their elements are not
     * checked to be strings. An element that is not a List throws ClassCastException here.
     */
    private List<List<String>> safeConvertRows(List<?> data) {
        List<List<String>> currentData = new ArrayList<>(data.size());
        for (Object o : data) {
            currentData.add((List<String>) o);
        }
        return currentData;
    }

    /**
     * value (or "" when absent) and the whole options map go to DatePickerImpl.pickTime. The
     * listener turns its boolean into success with the picked string, or into cancel with null
     * data.
     */
    private void performPickTime(Map<String, Object> options, final JSCallback callback) {
        String time = getOption(options, KEY_VALUE, "");
        DatePickerImpl
                .pickTime(mWXSDKInstance.getContext(), time, new DatePickerImpl.OnPickListener() {
                    @Override
                    public void onPick(boolean result, @Nullable String data) {
                        if (result) {
                            Map<String, Object> resultMap = new HashMap<>(2);
                            resultMap.put(RESULT, SUCCESS);
                            resultMap.put(DATA, data);
                            callback.invoke(resultMap);
                        } else {
                            Map<String, Object> resultMap = new HashMap<>(2);
                            resultMap.put(RESULT, CANCEL);
                            resultMap.put(DATA, null);
                            callback.invoke(resultMap);
                        }
                    }
                }, options);
    }

    /**
     * Same shape as performPickTime, with max and min also passed through, each defaulting to ""
     * when absent.
     */
    private void performPickDate(Map<String, Object> options, final JSCallback callback) {
        String initDate = getOption(options, KEY_VALUE, "");
        String maxDate = getOption(options, KEY_MAX, "");
        String minDate = getOption(options, KEY_MIN, "");
        DatePickerImpl
                .pickDate(mWXSDKInstance.getContext(), initDate, maxDate, minDate,
                        new DatePickerImpl.OnPickListener() {
                            @Override
                            public void onPick(boolean result, @Nullable String data) {
                                if (result) {
                                    Map<String, Object> resultMap = new HashMap<>(2);
                                    resultMap.put(RESULT, SUCCESS);
                                    resultMap.put(DATA, data);
                                    callback.invoke(resultMap);
                                } else {
                                    Map<String, Object> resultMap = new HashMap<>(2);
                                    resultMap.put(RESULT, CANCEL);
                                    resultMap.put(DATA, null);
                                    callback.invoke(resultMap);
                                }
                            }
                        }, options);
    }

    /**
     * Wheel values run from 1 to n while the script sees 0-based indices, so one is added or
     * subtracted at each crossing. Example: index 2 over three items starts the wheel on value 3,
     * and scrolling to the first item stores 0. Any failure while building the dialog is only
     * logged, and the callback is not called.
     */
    private void performPickSingle(List<String> data, Map<String, Object> options, final JSCallback callback) {
        try {
            selected = getOption(options, KEY_INDEX, 0);
            int textColor = getColor(options, KEY_TEXT_COLOR, 0);
            String title = getOption(options, KEY_TITLE, "");
            int titleColor = getColor(options, KEY_TITLE_COLOR, 0);
            String confirm = getOption(options, KEY_CONFIRM_TITLE, "");
            int confirmColor = getColor(options, KEY_CONFIRM_TITLE_COLOR, 0);
            String cancel = getOption(options, KEY_CANCEL_TITLE, "");
            int cancelColor = getColor(options, KEY_CANCEL_TITLE_COLOR, 0);
            String[] dataList = data.toArray(new String[data.size()]);

            PickerSingleDialog pickerSingleDialog = new PickerSingleDialog(mWXSDKInstance.getContext(), new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    // 滚轮的值从1开始，index从0开始
                    ThanosPickerModule.this.selected = newValue - 1;
                }
            });
            // The divider settings must come before setData, which applies them to the wheel as it
            // configures it.
            pickerSingleDialog.setDividerColor(Color.parseColor("#F0F0F0"));
            pickerSingleDialog.setDividerHeight(1);
            // setData sets the wheel's range and resets it to value 1, so setSelected has to
            // follow it.
            pickerSingleDialog.setData(dataList);
            pickerSingleDialog.setTitle(title);
            pickerSingleDialog.setTitleColor(titleColor);
            pickerSingleDialog.setCancel(cancel);
            pickerSingleDialog.setCancelColor(cancelColor);
            pickerSingleDialog.setConfirm(confirm);
            pickerSingleDialog.setConfirmColor(confirmColor);
            pickerSingleDialog.setTextColor(textColor);
            // NumberPicker.setValue does not fire the change listener, so selected already holds
            // the start index and this call leaves it alone.
            pickerSingleDialog.setSelected(selected + 1);
            pickerSingleDialog.setOnButtonClickListener(new PickerBaseDialog.OnButtonClickListener() {
                @Override
                public void onConfirm(View view) {
                    Map<String, Object> result = new HashMap<>(2);
                    result.put(RESULT, SUCCESS);
                    // Reports the 0-based index kept by the listener. If the user never scrolled,
                    // this is the index read from options.
                    result.put(DATA, selected);
                    callback.invoke(result);
                }

                @Override
                public void onCancel(View view) {
                    Map<String, Object> result = new HashMap<>(2);
                    result.put(RESULT, CANCEL);
                    result.put(DATA, -1);
                    callback.invoke(result);
                }
            });
            pickerSingleDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 多列picker
     */
    private void performPickMulti(List<List<String>> data, Map<String, Object> options, final JSCallback callback) {
        try {
            // Initial 0-based index for each column, one per column. Columns that value leaves out
            // (or all, when it is absent or empty) get zero, matching their starting wheel value of
            // 1; values beyond the last column are dropped.
            List<Integer> selectedList = getOption(options, KEY_VALUE, new ArrayList<Integer>());
            if (selectedList != null && selectedList.size() > 0) {
                this.selectedMulti = new int[data.size()];
                for (int i = 0; i < selectedList.size() && i < data.size(); i++) {
                    selectedMulti[i] = (selectedList.get(i));
                }
            } else {
                this.selectedMulti = new int[data.size()];
            }

            int textColor = getColor(options, KEY_TEXT_COLOR, 0);
            String title = getOption(options, KEY_TITLE, "");
            int titleColor = getColor(options, KEY_TITLE_COLOR, 0);
            String confirm = getOption(options, KEY_CONFIRM_TITLE, "");
            int confirmColor = getColor(options, KEY_CONFIRM_TITLE_COLOR, 0);
            String cancel = getOption(options, KEY_CANCEL_TITLE, "");
            int cancelColor = getColor(options, KEY_CANCEL_TITLE_COLOR, 0);
            // The wheel's tag, set by setData to its column index, picks the slot to update.
            // Example: moving the second wheel to its third row stores 2 in slot 1.
            PickerMultiDialog pickerMultiDialog = new PickerMultiDialog(mWXSDKInstance.getContext(), new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    int tag = (Integer) numberPicker.getTag();
                    ThanosPickerModule.this.selectedMulti[tag] = newValue - 1;
                }
            });
            pickerMultiDialog.setDividerColor(Color.parseColor("#F0F0F0"));
            pickerMultiDialog.setDividerHeight(1);
            // setData creates one wheel per column and applies the divider settings made just
            // above, so those settings must stay before it.
            pickerMultiDialog.setData(data);
            pickerMultiDialog.setTitle(title);
            pickerMultiDialog.setTitleColor(titleColor);
            pickerMultiDialog.setCancel(cancel);
            pickerMultiDialog.setCancelColor(cancelColor);
            pickerMultiDialog.setConfirm(confirm);
            pickerMultiDialog.setConfirmColor(confirmColor);
            pickerMultiDialog.setTextColor(textColor);
            // Needs the wheels that setData created, and does nothing unless the counts match.
            // selectedMulti has one slot per column, so here they do.
            pickerMultiDialog.setSelected(selectedMulti);
            pickerMultiDialog.setOnButtonClickListener(new PickerBaseDialog.OnButtonClickListener() {
                @Override
                public void onConfirm(View view) {
                    Map<String, Object> result = new HashMap<>(2);
                    result.put(RESULT, SUCCESS);
                    // Sends the whole index array. Columns the user never scrolled still hold
                    // their start indices from value.
                    result.put(DATA, selectedMulti);
                    callback.invoke(result);
                }

                @Override
                public void onCancel(View view) {
                    Map<String, Object> result = new HashMap<>(2);
                    result.put(RESULT, CANCEL);
                    // Cancel sends the int -1 instead of an array, the same marker the
                    // single-column picker uses.
                    result.put(DATA, -1);
                    callback.invoke(result);
                }
            });
            pickerMultiDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
