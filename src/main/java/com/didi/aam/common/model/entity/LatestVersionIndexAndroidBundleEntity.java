/*
 * Maps the index bundle's version file onto a sign block with a version and download URL.
 */
package com.didi.aam.common.model.entity;

/**
 * The index bundle's version file: {"sign": {"version": "...", "url": "..."}}.
 */
public class LatestVersionIndexAndroidBundleEntity extends BaseEntity {
    private Sign sign;

    @Override
    public boolean isSuccess() {
        // Only the presence of sign is checked; its version or url may still be null.
        return sign != null;
    }

    @Override
    public boolean isNeedReLogin() {
        // Never asks for a new login, whatever the file holds.
        return false;
    }

    public Sign getSign() {
        return sign;
    }

    public static class Sign {
        private String version;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
