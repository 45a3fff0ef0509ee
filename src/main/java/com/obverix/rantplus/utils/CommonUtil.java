/*
 * Collects static helpers used across screens: date comparison, dip and pixel conversion, Base64
 * image coding, fixed-decimal money text, colored spans, and enums that map status codes to their
 * labels. Nothing here holds state.
 */
package com.obverix.rantplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import com.zaltavo.utils.ADUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers shared by the screens: dates, screen units, images as Base64 text, money text and
 * the labels of the status codes.
 */
public class CommonUtil {

    /** Labels of a request's, an exchange's or a receipt's confirm status. */
    public enum ConfirmStatus {
        UnConfirm("未确认"), Agree("已同意"), UnAgree("已拒绝"), RestConfirm("餐厅确认"), AutoConfirm("自动确认");
        private final String mText;
        ConfirmStatus(String text) { mText = text; }
        public String getText() { return mText; }
    }

    /** Labels of the delivery types 0, 1 and 2. */
    public enum DeliveryType {
        Daily("日常送货"), Request("加单送货"), Exchange("换货送货");
        private final String mText;
        DeliveryType(String text) { mText = text; }
        public String getText() { return mText; }
    }

    /** Labels of a settlement line's list: sent goods, taken back, given free. */
    public enum ListType {
        SendList("送货单"), BackList("回收单"), GiftList("赠送单");
        private final String mText;
        ListType(String text) { mText = text; }
        public String getText() { return mText; }
    }

    /** Compares two "yyyy-MM-dd" dates: 1 when start is after end, 0 when equal, else -1. */
    public static int compareTime(String start, String end) {
        // Comparing the text is enough because fixed-width yyyy-MM-dd dates sort like the days
        // they name; signum maps any difference to -1, 0 or 1.
        return Integer.signum(start.compareTo(end));
    }

    /** Compares the start of a "yyyy-MM-dd" day with now: -1 when it is earlier (today too). */
    public static int compareNow(String date) {
        // The day's timestamp is its start, so today is already past and gives -1; the result is 0
        // only when the timestamp equals the current millisecond.
        return Long.signum(ADUtils.convertDateToStamp(date) - System.currentTimeMillis());
    }

    public static int px2dip(Context context, int px) {
        // Adding 0.5 before the cast rounds to the nearest whole value: 45 px at density 2.0 gives
        // 22.5 + 0.5 = 23 dip.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dip) {
        // Rounds the same way in the other direction: 10 dip at density 1.5 gives 15 + 0.5 = 15.5,
        // which casts to 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The bitmap as PNG, in Base64 (no line breaks). */
    public static String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the text on one line, so it fits into JSON or a query without line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Decodes a Base64 image (null when the bytes are no image). */
    public static Bitmap StringToBitmap(String base64) {
        // DEFAULT decoding accepts text with or without line breaks, so the output of
        // convertBitmapToString decodes.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The folder for temporary photos. */
    public static String getTmpDirectoryPath(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    /** The number with n decimals, rounded half up: getDecimalN(2, "85.0") gives "85.00". */
    public static String getDecimalN(int n, String num) {
        // Built from the text rather than a double, so "2.345" rounds exactly to "2.35";
        // toPlainString keeps the result out of exponent form. A non-numeric text throws
        // NumberFormatException.
        return new BigDecimal(num).setScale(n, RoundingMode.HALF_UP).toPlainString();
    }

    /** The text in the given color, to append after a label. */
    public static CharSequence appendString(String text, int colorRes, Context context) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), 0,
                ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
