// Stand-in for the maker's com.didi.sdk text helper.
package com.didi.sdk.util;

public final class TextUtil {

    private TextUtil() {
    }

    /** True for null, "" and text of white space only. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
