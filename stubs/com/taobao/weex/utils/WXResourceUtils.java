// Stand-in for Weex's WXResourceUtils: parses a CSS colour ("#rgb", "#rrggbb", "rgb(...)",
// "rgba(...)", names Android knows), or gives the default.
package com.taobao.weex.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class WXResourceUtils {

    public static int getColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        String c = color.trim().toLowerCase(java.util.Locale.US);
        try {
            if (c.length() == 4 && c.charAt(0) == '#') {
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            } else if (c.startsWith("rgb") && c.endsWith(")")) {
                String[] parts = c.substring(c.indexOf('(') + 1, c.length() - 1).split(",");
                int alpha = parts.length == 4 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            // CSS names Android lacks, such as "transparent", give the default here; Weex's own
            // parser knows them.
            return Color.parseColor(c);
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }
}
