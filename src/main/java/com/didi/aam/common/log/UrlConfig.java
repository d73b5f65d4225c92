/*
 * Holds the environment name and builds page URLs from it. Only "dev", in any case, selects the
 * daily host; every other value, including the default release, selects production.
 */
package com.didi.aam.common.log;

public class UrlConfig {

    private static String env = "release";

    public static boolean isDevEnv() {
        return "dev".equalsIgnoreCase(env);
    }

    public static void setEnv(String env) {
        UrlConfig.env = env;
    }

    public static class PageUrl {
        public static String buildPageUrl(String page) {
            if ("dev".equalsIgnoreCase(env)) {
                return "https://daily.static.pages.example/cf-terminal/oil/SAMPLE4POS-Thanos/pages/" + page;
            }
            return "https://static.pages.example/cf-terminal/oil/SAMPLE4POS-Thanos/pages/" + page;
        }

    }
}
