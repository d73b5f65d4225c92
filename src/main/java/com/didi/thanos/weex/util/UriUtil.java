/*
 * Helpers that read a URI's query parameters into a map and cut the query string off a token.
 */
package com.didi.thanos.weex.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class UriUtil {

    public static HashMap<String, String> getQueryMap(Uri uri) {
        HashMap<String, String> queryMap = new HashMap<>();
        try {
            // getQueryParameterNames throws for non-hierarchical URIs, and the catch then returns
            // whatever was gathered, possibly an empty map. For a repeated key, getQueryParameter
            // gives the first value.
            for (String key : uri.getQueryParameterNames()) {
                if (key != null) {
                    String value = uri.getQueryParameter(key);
                    if (value != null) {
                        queryMap.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.log("getQueryMap error", e);
        }
        return queryMap;
    }

    public static String getKey(String token) {
        if (TextUtils.isEmpty(token)) {
            return "";
        }

        // For example, "page.js?a=1" gives "page.js". A token without '?' comes back unchanged,
        // and a null or empty token gives "".
        int queryIndex = token.indexOf("?");
        if (queryIndex == -1) {
            return token;
        }
        return token.substring(0, queryIndex);
    }


}
