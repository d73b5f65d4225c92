/*
 * Holds the server addresses the app calls and hands them out through static getters. Production
 * addresses hang off one base host, while test addresses read their host from the aam.test.host
 * system property when the class loads, falling back to built-in defaults. A few getters take a
 * path and either return it untouched or join it to the base host, so callers may pass full or
 * partial addresses.
 */
package com.didi.aam.common.model.net;

public class NetUrlUtil {
    private static final String API_BASE_URL = "http://app-api.example";

    private static final String URL_GET_APP_CONFIG = API_BASE_URL + "/ratchet2/update/initApp";
    /**
     * The property is read once at class load, so setting it later does not change these
     * addresses.
     */
    private static final String URL_GET_APP_CONFIG_TEST = "http://" + System.getProperty("aam.test.host", "10.94.100.179") + ":9508/ratchet2/update/initApp";

    private static final String URL_CHECK_VIN = "http://" + System.getProperty("aam.test.host", "10.94.100.179") + ":9508/common/upload/image";

    private static final String URL_UPLOAD_FILE = "http://" + System.getProperty("aam.test.host", "10.94.100.179") + ":9508/common/upload/image";

    /**
     * Unlike the other test addresses, this one has a different default host and no explicit port.
     */
    private static final String URL_DOWNLOAD_PDF = "http://" + System.getProperty("aam.test.host", "10.94.102.38") + "/examples/example_001.php";

    private static final String URL_MATCH_RECORD = API_BASE_URL + "/ratchet2/printer/MatchRecord";
    private static final String URL_MATCH_RECORD_TEST = "http://" + System.getProperty("aam.test.host", "10.94.100.179") + ":9508/ratchet2/printer/MatchRecord";
    private static final String URL_CHECK_APP_VERSION = API_BASE_URL + "/ratchet2/update/check";
    /**
     * A fixed CDN file, independent of the API base host.
     */
    private static final String URL_CHECK_INDEX_ANDROID_BUNDLE_VERSION = "http://static-cdn.example/static/am/config/react-native/app/version.json";

    /**
     * Returns its argument unchanged, so the caller must already supply a full address.
     */
    public static String getUrlUploadFile(String relPath) {
        return relPath;
    }

    public static String getAppBusinessesUrl(){
        return "http://business-api.example/login/business/fetchconfig";
    }

    public static String getCurBusinessInfoUrl(){
        return "http://login-api.example/login/business/getBizUrl";
    }

    public static String getAppConfigUrl() {
        return URL_GET_APP_CONFIG;
    }

    public static String getVinUrl(String relPath) {
        return relPath;
    }


    public static String getUrlDownloadPdf(String relPath) {
        if (relPath.startsWith("http")) {
            return relPath;
        } else {
            return API_BASE_URL + relPath;
        }
    }

    public static String getMatchRecord() {
        return URL_MATCH_RECORD;
    }


    public static String getBaseURL() {
        return API_BASE_URL;
    }

    public static String getCheckAppLatest() {
        return URL_CHECK_APP_VERSION;
    }

    public static String getCheckIndexAndroidBundleLatest() {
        return URL_CHECK_INDEX_ANDROID_BUNDLE_VERSION;
    }
}
