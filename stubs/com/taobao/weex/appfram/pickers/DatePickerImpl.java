// Stand-in for Weex's DatePickerImpl: shows Android's date or time picker dialog and reports the
// choice as "yyyy-MM-dd" or "HH:mm" (or a cancel). The style keys in extras are not applied.
package com.taobao.weex.appfram.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class DatePickerImpl {

    public interface OnPickListener {
        void onPick(boolean set, String result);
    }

    public static void pickDate(Context context, String value, String max, String min,
                                final OnPickListener listener, Map<String, Object> extras) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar initial = Calendar.getInstance();
        Date date = parse(format, value);
        if (date != null) {
            initial.setTime(date);
        }
        final boolean[] picked = {false};
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
                picked[0] = true;
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year, month, day);
                listener.onPick(true, format.format(c.getTime()));
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        Date maxDate = parse(format, max);
        Date minDate = parse(format, min);
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        show(dialog, picked, listener);
    }

    public static void pickTime(Context context, String value, final OnPickListener listener,
                                Map<String, Object> extras) {
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar initial = Calendar.getInstance();
        Date time = parse(format, value);
        if (time != null) {
            initial.setTime(time);
        }
        final boolean[] picked = {false};
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                picked[0] = true;
                listener.onPick(true, String.format(Locale.US, "%02d:%02d", hour, minute));
            }
        }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), true);
        show(dialog, picked, listener);
    }

    private static void show(Dialog dialog, final boolean[] picked, final OnPickListener listener) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!picked[0]) {
                    listener.onPick(false, null);
                }
            }
        });
        dialog.show();
    }

    private static Date parse(SimpleDateFormat format, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
