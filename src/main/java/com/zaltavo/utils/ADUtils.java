/*
 * Stateless static helpers. Dates are formatted and parsed with a new SimpleDateFormat in
 * Locale.US and the device's time zone. JSON is bound to models with Gson. The app, device and
 * text helpers read from the Context passed in.
 */
package com.zaltavo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers of the framework: dates ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"), JSON to model
 * binding, app version and device facts, and hint text.
 */
public class ADUtils {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return getDateByDay(0);
    }

    /** The day {@code days} from today as yyyy-MM-dd. */
    public static String getDateByDay(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls across months and years, so -1 on the first day of a month gives the
        // last day of the month before.
        day.add(Calendar.DAY_OF_MONTH, days);
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits Western.
        return new SimpleDateFormat(DATE, Locale.US).format(day.getTime());
    }

    /** Milliseconds of a yyyy-MM-dd date; 0 when it does not parse. */
    public static long convertDateToStamp(String date) {
        return toStamp(date, DATE);
    }

    /** Milliseconds of a yyyy-MM-dd HH:mm:ss time; 0 when it does not parse. */
    public static long convertDateTimeToStamp(String dateTime) {
        return toStamp(dateTime, DATE_TIME);
    }

    private static long toStamp(String text, String pattern) {
        try {
            // parse accepts extra text after a valid prefix, so a date-time string also parses
            // with the date pattern.
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** True when the start date (yyyy-MM-dd) is not after the end date. */
    public static boolean isCorrectTimeQuantum(String start, String end) {
        // An unparseable date counts as 0, so an unreadable start is never after a valid end.
        return convertDateToStamp(start) <= convertDateToStamp(end);
    }

    /** The amount with two decimals, "15" -> "15.00". */
    public static String getDecimalTwo(String amount) {
        // Rounds to two places, "3.456" -> "3.46". A text that is not a number throws
        // NumberFormatException.
        return String.format(Locale.US, "%.2f", Double.parseDouble(amount));
    }

    /** Binds a JSON object to a model by its field names. */
    public static <T> T bindData(String json, Class<T> cls) {
        // Fields missing from the JSON keep their default values, and keys with no matching field
        // are ignored.
        return new Gson().fromJson(json, cls);
    }

    public static <T> T bindData(JSONObject json, Class<T> cls) {
        return bindData(json.toString(), cls);
    }

    /** Binds a JSON array to a list of models. */
    public static <T> ArrayList<T> bindDataList(String json, Class<T> cls) {
        // getParameterized builds the type ArrayList of cls at run time, so Gson makes elements of
        // cls rather than generic maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
    }

    public static int getVersionCode(Context ctx) {
        return packageInfo(ctx).versionCode;
    }

    public static String getVersionName(Context ctx) {
        return packageInfo(ctx).versionName;
    }

    private static PackageInfo packageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e); // the app's own package is always there
        }
    }

    /** The device id; "" where the system keeps it from the app (API 29 and later). */
    public static String getIMEI(Context ctx) {
        try {
            // Only a SecurityException becomes "". getDeviceId can also return null, which is
            // passed on as it is.
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device's total memory, e.g. "2.00 GB". */
    public static String getRamMemory(Context ctx) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // formatFileSize picks the unit and its base from the platform, so the same total can read
        // differently on different system versions.
        return Formatter.formatFileSize(ctx, info.totalMem);
    }

    /** Hint text drawn at {@code size} pixels. */
    public static SpannableString makeHint(String hint, int size) {
        SpannableString ss = new SpannableString(hint);
        // The span covers the whole text, and AbsoluteSizeSpan(size) counts in pixels, not scaled
        // units.
        ss.setSpan(new AbsoluteSizeSpan(size), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /** Names of a model's accessors. */
    public static class ModelReflector {
        /** "ExchangeQty" -> "getExchangeQty". */
        public static String getGetterName(String property) {
            // property must not be empty, since charAt(0) is read.
            return "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        }
    }
}
