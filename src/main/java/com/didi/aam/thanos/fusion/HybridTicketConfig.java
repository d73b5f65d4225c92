/*
 * Hands the current login token to a hybrid web container in two forms: a one-entry map under the
 * key "ticket", and a URL with a ticket query parameter appended; the boolean override accepts
 * every context and URL.
 */
package com.didi.aam.thanos.fusion;

import android.content.Context;
import android.text.TextUtils;

import com.didi.aam.common.log.OilVoiceHelper;
import com.didi.onehybrid.a_2;

import java.util.HashMap;
import java.util.Map;

public class HybridTicketConfig extends a_2 {
    public HybridTicketConfig(Context context) {
        super(context);
    }

    @Override
    public boolean a(Context context, String url) {
        return true;
    }

    @Override
    public Map<String, String> a() {
        Map<String, String> map = new HashMap<>();
        map.put("ticket", OilVoiceHelper.getLoginToken());
        return map;
    }

    /**
     * The separator depends on whether a "?" is already present: "/p" becomes "/p?ticket=T" and
     * "/p?a=1" becomes "/p?a=1&ticket=T". An empty URL or an empty token returns the URL
     * unchanged.
     */
    @Override
    public String a(String originUrl) {
        if (!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(OilVoiceHelper.getLoginToken())) {
            StringBuilder sb = new StringBuilder(originUrl);
            if (originUrl.contains("?")) {
                sb.append("&ticket=");
                sb.append(OilVoiceHelper.getLoginToken());
            } else {
                sb.append("?ticket=");
                sb.append(OilVoiceHelper.getLoginToken());
            }
            return sb.toString();
        }
        return originUrl;
    }
}
