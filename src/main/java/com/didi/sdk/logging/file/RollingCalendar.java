package com.didi.sdk.logging.file;

import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic over the rolling (one folder a day) logs.
 */
public class RollingCalendar {

    private final Calendar calendar = Calendar.getInstance();

    public Date getRelativeDate(Date date, int dayOffset) {
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTime();
    }
}
