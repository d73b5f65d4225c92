/*
 * Holds string constants shared by the Weex container code: query and config keys, the scheme
 * name, the local config file name, report and update API paths, a preference key, bundle keys and
 * an asset prefix. The private constructor blocks instantiation, so the values are only used
 * statically.
 */
package com.didi.thanos.weex.util;

public class ThanosConstants {

    public static final String THANOS_JS_KEY = "thanos_js";
    public static final String THANOS_SCHEME = "thanos";
    public static final String LOCAL_CONFIG_NAME = "info.conf";

    //模块版本
    public static final String THANOS_BUNDLE_VERSION_KEY = "bundle_version";
    //模块名
    public static final String THANOS_MODULE_CODE_KEY = "module_code";
    //Thanos模块开关
    public static final String THANOS_ENABLE_KEY = "_thanos";
    //加密入参key
    public static final String THANOS_SIGNATURE_KEY = "signature";
    //客户端秘钥key
    public static final String THANOS_SECURE_KEY = "secure_key";

    // 加密模块盐值
    public static final String THANOS_SALT = "THANOS_SALT_PLACEHOLDER";

    /**
     * These are paths starting with a slash, with no scheme or host.
     */
    public static final String REPORT_API_URL = "/api/thanos/report";
    public static final String UPDATE_API_URL = "/api/thanos/update";
    public static final String SP_REPEATKEY = "repeatkey";
    public static final String KEY_BUNDLE_PARAMS = "key_bundle_params";
    public static final String KEY_BUNDLE_URL = "key_bundle_url";
    /**
     * Prefix string that marks a bundle address as built in rather than remote.
     */
    public static final String ASSET_BUILT_IN_FILE_PRE = "builtin://";

    private ThanosConstants() {

    }

}
