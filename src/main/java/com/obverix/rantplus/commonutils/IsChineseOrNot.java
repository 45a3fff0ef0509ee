/*
 * Checks text for Chinese characters, either by Unicode block or by a character range.
 */
package com.obverix.rantplus.commonutils;

/**
 * Tells whether a text (a password) holds Chinese.
 */
public class IsChineseOrNot {

    /** True when the text holds a Chinese character or Chinese (full-width) punctuation. */
    public static boolean isChinese(String text) {
        for (char c : text.toCharArray()) {
            Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
            // The first character in one of these blocks ends the scan; an empty text gives false.
            if (b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                return true;
            }
        }
        return false;
    }

    /** True when the text holds a common Chinese character (U+4E00 to U+9FA5). */
    public static boolean isChineseCharacter(String text) {
        // matches must cover the whole text, hence the .* on both sides; an empty text gives
        // false.
        return text.matches(".*[\\u4e00-\\u9fa5].*");
    }
}
