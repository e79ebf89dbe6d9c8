/*
 * Formats the device's current local date as eight digits; Locale.US keeps the digits ASCII.
 */
package com.solvedex.pongmobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    // 오늘 날짜, 예: 20261215
    public String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
