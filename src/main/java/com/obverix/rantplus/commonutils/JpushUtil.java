/*
 * Holds a check for blank text.
 */
package com.obverix.rantplus.commonutils;

/**
 * Helpers for the push messages.
 */
public class JpushUtil {

    /** True for null, "" or blanks only. */
    public static boolean isEmpty(String s) {
        // trim removes spaces and other characters up to U+0020, so a text of only spaces counts
        // as empty.
        return s == null || s.trim().length() == 0;
    }
}
