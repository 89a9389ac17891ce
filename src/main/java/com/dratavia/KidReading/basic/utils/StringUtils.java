/*
 * Counts non-whitespace Unicode code points, so a surrogate pair such as an emoji counts once, not
 * twice.
 */
package com.dratavia.kidreading.basic.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** Number of non-whitespace characters; null counts 0. */
    public static int countChars(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!Character.isWhitespace(cp)) {
                count++;
            }
            // Steps two chars past a surrogate pair.
            i += Character.charCount(cp);
        }
        return count;
    }
}
