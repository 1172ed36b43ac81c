/*
 * Formats the current time as text. todayDate and formatWithPattern reuse one SimpleDateFormat per
 * thread, kept in a ThreadLocal, because a SimpleDateFormat must not be shared across threads;
 * nowTimestamp builds a fresh formatter on every call instead.
 */
package com.ixvoro.step.counter;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormats {

    private static ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal<>();

    public static String todayDate() {
        return formatWithPattern("yyyy-MM-dd");
    }

    public static String formatWithPattern(String pattern) {
        SimpleDateFormat formatter = getThreadFormatter();
        // applyPattern changes the cached per-thread instance, so every call sets its pattern
        // again before formatting; otherwise the pattern from the previous call on this thread
        // would be used.
        formatter.applyPattern(pattern);
        return formatter.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String nowTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getThreadFormatter() {
        SimpleDateFormat simpleDateFormat = formatCache.get();
        // The first call on a thread finds nothing cached, so it creates the formatter and stores
        // it; later calls on that thread get the same object back.
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat();
            formatCache.set(simpleDateFormat);
        }
        return simpleDateFormat;
    }
}
