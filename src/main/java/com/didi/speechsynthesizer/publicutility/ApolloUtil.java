/*
 * Reads two settings from the configuration SDK, both under the key
 * Android_tts_param_online_toggle: a boolean switch and an integer text-length limit.
 */
package com.didi.speechsynthesizer.publicutility;

import com.didichuxing.apollo.sdk.a_2;
import com.didichuxing.apollo.sdk.i;

/**
 * 获取apollo配置 的类
 */
public class ApolloUtil {

    /**
     * 获取apollo控制开关
     *
     * @return true 表示打开，false 表示关闭
     */
    public static boolean isAllowServerTTS() {
        return a_2.a("Android_tts_param_online_toggle").b();
    }

    public static int getTextMaxLength() {
        // Stays 0 when the config object is null; otherwise it is the value read under
        // textMaxLength, with 0 passed as the fallback.
        int max = 0;
        i config = a_2.a("Android_tts_param_online_toggle").c();
        if (null != config) {
            max = config.a("textMaxLength", 0);
        }
        return max;
    }
}
