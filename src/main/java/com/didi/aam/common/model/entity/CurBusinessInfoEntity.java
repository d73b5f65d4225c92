/*
 * Holds the current-business response: a status code, a message and an optional data block with
 * the business id and login URL, plus the success and re-login tests that BaseEntity defines.
 */
package com.didi.aam.common.model.entity;

/**
 * The business the logged-in account belongs to: its id and the URL to log in to it.
 */
public class CurBusinessInfoEntity extends BaseEntity {
    private int status;
    private String msg;
    private DataBean data;

    @Override
    public boolean isSuccess() {
        // Both are needed: status 10000 with no data block still counts as a failure, so callers
        // can read getData() safely after this is true.
        return status == 10000 && data != null;
    }

    @Override
    public boolean isNeedReLogin() {
        // Compares against the code inherited from BaseEntity; a failed response is not a re-login
        // unless the status matches exactly.
        return status == NEED_RE_LOGIN_STATUS_CODE;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        // When data is null, the business fields are left out rather than printed as null.
        return "CurBusinessInfoEntity{status=" + status + ", msg=" + msg
                + (data == null ? "" : ", business_id=" + data.business_id + ", app_url=" + data.app_url) + "}";
    }

    public static class DataBean {
        private String business_id;
        private String app_url;

        public String getBusiness_id() {
            return business_id;
        }

        public String getApp_url() {
            return app_url;
        }
    }
}
